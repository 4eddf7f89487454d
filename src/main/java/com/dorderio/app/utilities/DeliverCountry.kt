/*
 * Passes the given country straight to the callback, unchanged.
 */
package com.dorderio.app.utilities

import com.dorderio.app.model.Country

fun deliverCountry(callback: (Country) -> Unit, country: Country) {
    callback(country)
}
