/*
 * Optionally refreshes the currency code and fetches prices for the plan. It then fetches the
 * inventory on every call and finally runs the optional callback, in that order.
 */
package com.dorderio.app.utilities

import com.dorderio.app.Dorderio

class SetPaymentMethodFetch(
    private val updateCurrencyCode: Boolean,
    private val iab: SubscriptionIab,
    private val fetchPrices: Boolean,
    private val plan: String,
    private val andDo: (() -> Unit)?
) {

    suspend operator fun invoke() {
        if (updateCurrencyCode)
            iab.updateCurrencyCode()

        if (fetchPrices)
            Dorderio.paymentRepository.fetchPrices(plan)

        iab.fetchInventory()

        andDo?.invoke()
    }
}
