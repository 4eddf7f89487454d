// Stand-in for the payment SDK (its version that the payment element factories were generated for is not served):
// only the types and members those factories call.
package com.stripe.android

import android.content.Context

/** The publishable key and connected account id, kept in memory by [init] for the process. */
class PaymentConfiguration(val publishableKey: String, val stripeAccountId: String? = null) {
    companion object {
        @Volatile
        private var instance: PaymentConfiguration? = null

        @JvmStatic
        @JvmOverloads
        fun init(context: Context, publishableKey: String, stripeAccountId: String? = null) {
            instance = PaymentConfiguration(publishableKey, stripeAccountId)
        }

        @JvmStatic
        fun getInstance(context: Context): PaymentConfiguration =
            instance ?: throw IllegalStateException("PaymentConfiguration was not initialized. Call PaymentConfiguration.init().")
    }
}
