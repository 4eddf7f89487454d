package com.dorderio.app.utilities

import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.Dorderio
import com.dorderio.core.util.ErrorReporter
import com.stripe.android.model.SetupIntent
import com.stripe.android.paymentsheet.PaymentSheet
import com.stripe.android.paymentsheet.PaymentSheetResult
import com.stripe.android.paymentsheet.addresselement.AddressDetails
import kotlinx.coroutines.launch
import org.json.JSONObject

/** A payment by card: the server makes a setup intent, the payment sheet takes the card, the flow confirms it. */
interface StripePayment : ActivityHolder {
    var wrapper: Wrapper
    val billingDetails: PaymentSheet.BillingDetails?
    val shippingDetails: AddressDetails?
    val flow: String get() = javaClass.simpleName

    fun getAddressDetails(): AddressDetails? = shippingDetails
    fun hasPendingPayment(): Boolean
    fun logPurchase(success: Boolean)
    fun logPayment()
    fun onPaymentSheetClosed()
    fun onPaymentPrepared()
    fun startPayment()

    fun hideProgress() {
        activity?.hideProgress()
    }

    fun showMessage(message: String, long: Boolean = false) {
        activity?.let { Toast.makeText(it, message, if (long) Toast.LENGTH_LONG else Toast.LENGTH_SHORT).show() }
    }

    fun logError(tag: String, message: String, params: JSONObject) {
        ErrorReporter.log("$tag: $message $params")
    }

    /**
     * Asks the server for a setup intent of [price] [currency] for [product], shows the sheet and hands a
     * completed setup intent to [onSetupIntent]; a closed sheet ends in [onPaymentSheetClosed].
     */
    fun showPaymentSheet(product: String, reason: String, price: Double, currency: String, onSetupIntent: suspend (SetupIntent) -> Unit) {
        val activity = activity ?: return
        activity.lifecycleScope.launch {
            val clientSecret = Dorderio.paymentRepository.createSetupIntent(product, reason, price, currency)
            if (clientSecret == null) {
                activity.showGenericError()
                onPaymentSheetClosed()
                return@launch
            }
            logPayment()
            onPaymentPrepared()
            wrapper.present(clientSecret, PaymentSheet.Configuration(activity.applicationInfo.loadLabel(activity.packageManager).toString(), billingDetails, getAddressDetails()), onSetupIntent)
        }
    }

    /** Holds the payment sheet, made when the screen is created, and the step waiting for its result. */
    class Wrapper(private val payment: StripePayment) {
        private var onSetupIntent: (suspend (SetupIntent) -> Unit)? = null
        private val sheet = PaymentSheet(::onResult)

        fun present(clientSecret: String, configuration: PaymentSheet.Configuration, onSetupIntent: suspend (SetupIntent) -> Unit) {
            this.onSetupIntent = onSetupIntent
            sheet.presentWithSetupIntent(clientSecret, configuration)
        }

        private fun onResult(result: PaymentSheetResult) {
            val next = onSetupIntent
            onSetupIntent = null
            if (result is PaymentSheetResult.Completed && next != null)
                payment.activity?.lifecycleScope?.launch { next(result.setupIntent) }
            else
                payment.onPaymentSheetClosed()
        }
    }
}
