/*
 * Picks the currency from the cached country, else the toolbar activity's gdprCountry(), else the
 * user locale's country. It falls back to USD when no listed country has a matching ISO code.
 */
package com.dorderio.app.utilities

import com.dorderio.app.model.Country

class UpdateCurrencyCode(
    private val iab: SubscriptionIab
) {
    suspend operator fun invoke() {
        var countryCode: String? = cachedCountryCode ?: iab.toolbarActivity?.gdprCountry()

        if (countryCode == null)
            countryCode = userLocale().country

        iab.setCurrencyCode(
            Country.findCountries(iab.toolbarActivity)?.find { countryCode == it.iso2Code }?.currencyCode ?: "USD"
        )
    }
}
