/*
 * Builds a Country from the code and hands it to the callback.
 */
package com.dorderio.app.utilities

import com.dorderio.app.model.Country
import com.dorderio.core.util.countryName

fun deliverCountryByCode(callback: (Country) -> Unit, code: String) {
    callback(Country(name = code.countryName, iso2Code = Country.fromCode(code)))
}
