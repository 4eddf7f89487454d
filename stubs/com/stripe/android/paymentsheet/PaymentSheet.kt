// Stand-in for the payment SDK (its version that the payment element factories were generated for is not served):
// only the types and members those factories and the app's payment flows call. The sheet takes no card: presenting it
// ends cancelled unless a test's own call (approveNext) has a card entered for the next one.
package com.stripe.android.paymentsheet

import android.os.Handler
import android.os.Looper
import com.stripe.android.model.SetupIntent
import com.stripe.android.paymentsheet.addresselement.AddressDetails

class PaymentSheet(private val callback: (PaymentSheetResult) -> Unit) {
    class CustomerConfiguration(val id: String, val ephemeralKeySecret: String)

    class BillingDetails(val email: String? = null, val name: String? = null)

    class Configuration(
        val merchantDisplayName: String,
        val defaultBillingDetails: BillingDetails? = null,
        val shippingDetails: AddressDetails? = null
    )

    /** Shows the sheet for the setup intent [setupIntentClientSecret]; the result comes on the main thread. */
    fun presentWithSetupIntent(setupIntentClientSecret: String, configuration: Configuration?) {
        val paymentMethod = nextPaymentMethod
        nextPaymentMethod = null
        Handler(Looper.getMainLooper()).post {
            callback(
                if (paymentMethod == null) PaymentSheetResult.Canceled
                else PaymentSheetResult.Completed(SetupIntent(setupIntentClientSecret.substringBefore("_secret"), setupIntentClientSecret, paymentMethod))
            )
        }
    }

    companion object {
        private var nextPaymentMethod: String? = null

        /** Test-only: the next sheet shown completes with a card (payment method [paymentMethodId]). */
        fun approveNext(paymentMethodId: String = "pm_card_visa") {
            nextPaymentMethod = paymentMethodId
        }
    }
}

sealed class PaymentSheetResult {
    class Completed(val setupIntent: SetupIntent) : PaymentSheetResult()
    object Canceled : PaymentSheetResult()
    class Failed(val error: Throwable) : PaymentSheetResult()
}
