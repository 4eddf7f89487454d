/*
 * Refreshes the currency code before storing the chosen payment method, then runs the optional
 * follow-up callback if one was given.
 */
package com.dorderio.app.utilities

import com.dorderio.app.model.PaymentMethod

class SetPaymentMethodAction(
    private val iab: SubscriptionIab,
    private val paymentMethod: PaymentMethod,
    private val andDo: (() -> Unit)?
) {
    suspend operator fun invoke() {
        iab.updateCurrencyCode()
        iab.setPaymentMethod(paymentMethod)
        andDo?.invoke()
    }
}
