/*
 * Passes a stored language and country code to a callback on invoke; a null country throws
 * instead.
 */
package com.dorderio.app.utilities

private class DefaultLanguageAndCountry(private val callback: (String, String) -> Unit, private val languageCode: String, private val countryCode: String?) {
    operator fun invoke() = callback(languageCode, countryCode!!)
}
