/*
 * Hands a Stripe SetupIntent and the stored product to the billing helper for server validation.
 */
package com.dorderio.app.utilities

import com.stripe.android.model.SetupIntent

class ShowStripePaymentSheet(
    private val iab: SubscriptionIab,
    private val product: String
) {
    suspend operator fun invoke(intent: SetupIntent) {
        iab.validateOnServer(intent, product)
    }
}
