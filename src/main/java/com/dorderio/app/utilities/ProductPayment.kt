/*
 * Runs a Stripe payment for a single product: the implementer supplies the product, price,
 * currency, reason, progress view and result callbacks. startPayment opens the payment sheet only
 * when both price and currency are known, and passes the resulting setup intent to
 * confirmSetupIntent. processPayment then sends the request through the payment repository on the
 * UI context and shows the progress view while it waits. It routes the result to a success path or
 * to one of several failure paths. logPurchase records the outcome in analytics and, for a paid
 * success, also logs a Facebook purchase event.
 */
package com.dorderio.app.utilities

import android.view.View
import androidx.core.os.bundleOf
import com.dorderio.app.Dorderio
import com.dorderio.app.model.BusEvent
import com.dorderio.app.model.PaymentMethod
import com.dorderio.app.network.errorText
import com.dorderio.core.base.localizedString
import com.dorderio.core.base.prefs
import com.dorderio.core.base.set
import com.dorderio.core.util.log
import com.dorderio.core.util.report
import com.dorderio.core.util.setViewVisibility
import com.dorderio.core.util.toLogString
import com.dorderio.core.util.uiContext
import com.fluer.app.R
import com.stripe.android.model.SetupIntent
import com.stripe.android.paymentsheet.PaymentSheet
import com.stripe.android.paymentsheet.addresselement.AddressDetails
import java.math.BigDecimal
import java.util.Currency
import kotlinx.coroutines.withContext
import org.json.JSONObject

interface ProductPayment : StripePayment {
    override fun hasPendingPayment() = false

    override fun logPurchase(success: Boolean) {
        if (success) {
            // The flag is persisted only on success, so a failed attempt never clears a flag set
            // by an earlier purchase.
            prefs().set("prefsKeyMadePurchase", true)
            activity?.setPurchaseCookies(true)
        }

        // With these fallbacks analytics always receives values. A missing price becomes -1.0,
        // which the price > 0.0 check below then excludes from the Facebook event, as it does a
        // price of 0.0.
        val price = price ?: -1.0
        val currency = currency ?: "USD"

        Analytics.logPurchase(success, flow, product, price, currency, reason)

        if (success && price > 0.0) {
            // BigDecimal.valueOf works from the Double's decimal string, so 4.99 stays 4.99.
            // Currency.getInstance throws for a code that is not a valid ISO 4217 currency.
            val amount = BigDecimal.valueOf(price)
            val currencyInstance = Currency.getInstance(currency)

            val parameters = bundleOf(
                "flow" to flow,
                "product" to product,
                "reason" to reason,
            )

            FacebookPurchaseLogger.logPurchase(amount, currencyInstance, parameters)
        }
    }

    override fun logPayment() {
        Analytics.logPayment(flow, product, price ?: -1.0, currency ?: "USD", reason)
    }

    override fun onPaymentSheetClosed() {}

    override fun onPaymentPrepared() {}

    override fun getAddressDetails(): AddressDetails? {
        return null
    }

    override val billingDetails: PaymentSheet.BillingDetails?
        get() = null

    /**
     * Every failure branch of processPayment calls this with false. The early return for a missing
     * setup intent calls neither it nor anything else.
     */
    fun onPaymentFinished(success: Boolean)

    val product: String

    val price: Double?

    val currency: String?

    val reason: String

    override fun startPayment() {
        // Copying the properties into locals lets the null check smart-cast them. If either value
        // is null, no sheet is shown and nothing else happens.
        val price = price
        val currency = currency

        if (price != null && currency != null) {
            showPaymentSheet(
                product,
                reason,
                price,
                currency
            ) { confirmSetupIntent(it, currency) }
        }
    }

    fun verifyResponse(joResponse: JSONObject?, joParams: JSONObject): Boolean

    val progressView: View?

    suspend fun confirmSetupIntent(setupIntent: SetupIntent, currency: String)

    /**
     * Without a setup intent only payments made entirely with credits are processed.
     */
    suspend fun processPayment(
        setupIntent: SetupIntent?,
        joParams: JSONObject,
        method: PaymentMethod = PaymentMethod.CARD,
        payingWithCredits: Boolean = false,
        payingOnlyWithCredits: Boolean = false
    ) {
        withContext(uiContext) {
            // Only payments made entirely with credits may go ahead without a setup intent.
            if (setupIntent == null && !payingOnlyWithCredits) return@withContext

            if (progressView?.visibility != View.VISIBLE) {
                progressView?.let {
                    setViewVisibility(it, View.VISIBLE)
                }
            }

            // With no setup intent, a new payment is created from the parameters. Otherwise the
            // intent is confirmed with them.
            val result = if (setupIntent == null)
                Dorderio.paymentRepository.createPayment(joParams)
            else
                Dorderio.paymentRepository.confirmPayment(setupIntent, joParams)

            // The progress view is hidden before the result is examined, so every branch below
            // starts with it gone.
            progressView?.let {
                setViewVisibility(it, View.GONE)
            }

            val body = result.body

            // A body that is not a JSONObject reaches verifyResponse as null. A status below 300
            // is not enough on its own for success.
            if (result.code < 300 && verifyResponse(body as? JSONObject, joParams)) {
                log("jsonResult: $body")
                onPaymentFinished(true)

                BusEvent(
                    "cmdNotifyPaymentSuccessful",
                    product,
                    result.code,
                    joParams.toString(),
                    body
                ).post()

                // The loading dialog is dismissed here only for credit payments.
                if (payingWithCredits)
                    activity?.hideLoadingDialog()
            } else {
                when {
                    result.networkError -> {
                        onPaymentFinished(false)
                        hideProgress()
                        showMessage(localizedString(R.string.please_check_your_connection))
                    }
                    // A body such as "\"Card declined\"" is shown as Card declined. A body of just
                    // "\"\"" is empty after the quotes are stripped, so it falls through to the
                    // next branch, which logs it instead.
                    result.code == 400 && body is String && body.replace("\"", "").isNotEmpty() -> {
                        report(Exception("Process $method payment failed for ${setupIntent?.toLogString()}, status ${result.code} $body"))
                        onPaymentFinished(false)
                        hideProgress()
                        showMessage(body.removeSurrounding("\""), true)
                    }
                    // Catches a string body that is not a user message, any other non-JSON body,
                    // and JSON without a message key.
                    body !is JSONObject || !body.has("message") -> {
                        if (body is String) {
                            report(Exception("Process $method payment failed for ${setupIntent?.toLogString()}, status ${result.code} $body"))
                            onPaymentFinished(false)
                            hideProgress()
                            logError("stripe", body.removeSurrounding("\""), joParams)
                        } else {
                            // If the callback receives false, the failure is reported, an
                            // unexpected-error dialog is shown, and from it a support request is
                            // opened. If it receives true, the payment simply ends as failed.
                            activity.showUsageDialog {
                                if (!it) {
                                    report(Exception("Process $method payment failed for ${setupIntent?.toLogString()}, status ${result.code} ${errorText(result.body)}"))
                                    onPaymentFinished(false)
                                    hideProgress()

                                    activity?.showUnexpectedError {
                                        // The support payload carries the request parameters and
                                        // the HTTP status, plus the response only when it is JSON.
                                        activity?.startSupport(Support.PURCHASE, false, null, null, null, true, onInit = {
                                            it
                                                .put("reason", "payment_issue")
                                                .put("data", joParams)
                                                .put("http_status", result.code)
                                                .apply { if (result.body is JSONObject) put("response", result.body) }
                                        })
                                    }
                                } else {
                                    onPaymentFinished(false)
                                    hideProgress()
                                }
                            }
                        }
                    }
                    else -> {
                        report(Exception("Process $method payment failed for ${setupIntent?.toLogString()}, status ${result.code} $body"))
                        onPaymentFinished(false)
                        hideProgress()
                        // A message from a 400 response is shown to the user. Messages with any
                        // other status are only logged with the request parameters.
                        val message = body.getString("message")
                        if (result.code == 400) {
                            showMessage(message, true)
                        } else {
                            logError("stripe", message, joParams)
                        }
                    }
                }
            }
        }
    }

    fun onPaymentStarted()

    fun onPaymentCancelled()
}
