/*
 * Checks that deliverCountryByCode turns the lowercase code "de" into a Country named Germany with
 * the ISO code "DE", and hands it to the callback.
 */
package com.dorderio.app.utilities

import com.dorderio.app.model.Country
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PickerDeliveryTest {
    @Test
    fun countryCodeIsDeliveredAsANamedCountry() {
        var delivered: Country? = null
        deliverCountryByCode({ delivered = it }, "de")
        assertEquals(Country(name = "Germany", iso2Code = "DE"), delivered)
    }
}
