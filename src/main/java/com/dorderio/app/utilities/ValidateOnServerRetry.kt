/*
 * Repeats server validation with the SetupIntent and product captured at construction, so every
 * call sends the same values.
 */
package com.dorderio.app.utilities

import com.stripe.android.model.SetupIntent

class ValidateOnServerRetry(
    private val iab: SubscriptionIab,
    private val setupIntent: SetupIntent,
    private val product: String
) {

    suspend operator fun invoke() {
        iab.validateOnServer(setupIntent, product)
    }
}
