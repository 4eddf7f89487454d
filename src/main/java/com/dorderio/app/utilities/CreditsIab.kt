/*
 * Sells credit packs through either Google Play billing or a card payment sheet, picked by a
 * payment-method spinner this interface listens to. Prices come from the store's SkuDetails or
 * from cached server prices, with fixed fallback amounts until those are known. A purchase request
 * goes to payWithGoogle or payWithCard. Both paths, and a Play purchase found after billing setup,
 * grant credits only when a server balance fetched after payment or receipt validation is higher
 * than one fetched before; the difference is shown in CreditRewardActivity. State such as
 * purchaseBeingValidated, skuDetailsList, pendingProduct and purchaseFlowId is shared with Iab.
 */
package com.dorderio.app.utilities

import android.view.View
import android.widget.AdapterView
import androidx.lifecycle.lifecycleScope
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.dorderio.app.Dorderio
import com.dorderio.app.activity.CreditRewardActivity
import com.dorderio.app.model.Cache
import com.dorderio.app.model.PaymentMethod
import com.dorderio.app.network.isConnectionError
import com.dorderio.app.network.model.NetworkResponse
import com.dorderio.app.postCommand
import com.dorderio.app.utilities.test.creditPacks
import com.dorderio.core.base.prefs
import com.dorderio.core.base.setStringSet
import com.dorderio.core.base.stringSet
import com.dorderio.core.util.alertCompat
import com.dorderio.core.util.coroutineScopeFor
import com.dorderio.core.util.createIntent
import com.dorderio.core.util.launchSafely
import com.dorderio.core.util.logException
import com.dorderio.core.util.logWarning
import com.dorderio.core.util.setButtonTestKeys
import com.fluer.app.R
import kotlinx.coroutines.launch
import org.json.JSONObject

interface CreditsIab : Iab, AdapterView.OnItemSelectedListener {

    override val analyticsSource: String

    fun getCreditPackIds(): List<String>

    /**
     * Each credit pack id is mapped through toProductId, so the billing query uses product ids
     * while pricing and candidate matching below also handle raw pack ids.
     */
    override val productIds: List<String> get() = getCreditPackIds().map { toProductId(it) }

    /**
     * For Google the store's own formatted price string is returned as is; for card the numeric
     * amount from getPriceAmount is formatted by priceString.
     */
    fun String.getPrice(details: SkuDetails?, paymentMethod: PaymentMethod = this@CreditsIab.paymentMethod): String? =
        if (paymentMethod == PaymentMethod.GOOGLE) details?.price
        else priceString(getPriceAmount(details, paymentMethod))

    fun String.getPriceAmount(details: SkuDetails?, paymentMethod: PaymentMethod = this@CreditsIab.paymentMethod): Double {
        val infix = productInfix
        // Any ".$infix." segment is collapsed to a single dot, so the fallback names and cache
        // keys below match the receiver with or without productInfix.
        val product = if (infix != null) replace(".$infix.", ".") else this

        // Fixed prices are used while the store or server prices are not known
        return if (paymentMethod == PaymentMethod.GOOGLE) {
            // SkuDetails holds the price in micros, so 4990000 becomes 4.99.
            if (details != null) details.priceAmountMicros / 1e6
            else when (product) {
                "credits.1.1" -> 4.99
                "credits.2.1", "credits.3.discount.1" -> 7.99
                else -> 19.99
            }
        } else {
            // The cache key drops the last segment and renames "discount" to "offer":
            // "credits.3.discount.1" looks up "credits.3.offer", "credits.1.1" looks up
            // "credits.1".
            Cache.productPrices[product.substringBeforeLast('.').replace("discount", "offer")] ?: when (product) {
                "credits.1.1" -> 5.0
                "credits.2.1", "credits.3.discount.1" -> 8.0
                else -> 20.0
            }
        }
    }

    /**
     * Runs [andDo] right away unless card prices are needed and not all of them are cached yet,
     * in which case they are loaded first.
     */
    fun withPricing(paymentMethod: PaymentMethod, andDo: () -> Unit) {
        if (paymentMethod == PaymentMethod.CARD &&
            !getCreditPackIds().all { Cache.productPrices.containsKey(it.substringBeforeLast('.')) }
        ) {
            showProgress()
            activity?.lifecycleScope?.launchSafely {
                // After loading, every pack must have a price under its normalized key, e.g.
                // "credits.3.discount.1" needs "credits.3.offer" and a ".full" suffix on the
                // trimmed id is removed first.
                val loaded = Dorderio.paymentRepository.loadPrices()
                dismissProgressAndUnlockOrientation()
                if (loaded && getCreditPackIds().all {
                        Cache.productPrices.containsKey(
                            it.substringBeforeLast('.').removeSuffix(".full").replace(".discount", ".offer")
                        )
                    }
                ) {
                    // The progress was already dismissed above, so only the action runs on this
                    // path.
                    andDo()
                    return@launchSafely
                }
                // A successful load that still lacks some pack price gets a different message from
                // a failed load; either way the action is not run.
                if (loaded) showCardPricesUnavailable(activity)
                else activity.showPricesLoadingFailed()
                activity?.hideProgress()
            }
        } else {
            andDo()
        }
    }

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // The spinner position indexes PaymentMethod.values() directly, so the spinner entries
        // must be in enum declaration order.
        withPricing(PaymentMethod.values()[position]) {
            selectPaymentMethod(PaymentMethod.values()[position])
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {}

    fun onPurchaseRequested(product: String) {
        setup({ product }) {
            val paymentMethod = paymentMethod
            Analytics.track(
                "eventTappedPaymentButton",
                mapOf("processor" to paymentMethod.analyticsName, "product" to product)
            )
            // Only the card path drops the progress here; the Google path leaves it up until
            // validation or setupFailure calls dismissProgressAndUnlockOrientation.
            if (paymentMethod != PaymentMethod.GOOGLE) {
                dismissProgress(false)
            }
            when (paymentMethod) {
                PaymentMethod.GOOGLE -> payWithGoogle(product)
                PaymentMethod.CARD -> payWithCard(product)
            }
        }
    }

    /**
     * Pays for the pack by card: the payment sheet takes the card, the server confirms the payment and
     * adds the credits, and the balance gained is rewarded.
     */
    fun payWithCard(product: String) {
        // An empty currencyCode falls back to "USD", which is used for both the sheet and the
        // confirmation payload.
        val currency = currencyCode.ifEmpty { "USD" }
        showPaymentSheet(product, reason, product.getPriceAmount(null, PaymentMethod.CARD), currency) { setupIntent ->
            val before = (Dorderio.repository.fetchCredit(true) as? NetworkResponse.Success)?.data
            val result = Dorderio.paymentRepository.confirmPayment(setupIntent, JSONObject().put("product", product).put("currency", currency))
            val after = (Dorderio.repository.fetchCredit(true) as? NetworkResponse.Success)?.data
            // Success needs a status below 300, both balance reads succeeding and a real gain,
            // e.g. 100 before and 150 after rewards 50 credits.
            if (result.code < 300 && before != null && after != null && after > before) {
                reportPurchaseResult(true, null)
                activity?.let { it.startActivity(createIntent(it, CreditRewardActivity::class.java, "item" to after - before)) }
                onCreditsRewarded(product)
            } else {
                reportPurchaseResult(false, null)
                activity?.offerSupport("payment_issue_card_${result.code}", onDismiss = ::dismissProgressAndUnlockOrientation) {
                    logException(Exception("$logTag card payment of $product failed, status ${result.code} ${result.body}"))
                }
            }
        }
    }

    /**
     * The product argument is not used; the screen is closed and other parts are told the credit
     * balance changed.
     */
    fun onCreditsRewarded(product: String?) {
        dismissProgressAndUnlockOrientation()
        activity?.finish()
        postCommand("cmdNotifyCreditChanged")
    }

    override fun onSetupFinished() {
        queryProductsAndPurchases(pendingProduct != null, productIds, onError = { purchaseFlowId }) { productDetails, purchases ->
            skuDetailsList = productDetails

            // Looks for an unconsumed purchase of one of the known products
            val product = (productIds - toProductId("credits.3.discount.1") + getCreditPackIds() - "credits.3.discount.1")
                .distinct()
                .lastOrNull { id ->
                    purchases.any { it.skus.contains(id) } && productDetails.any { it.sku == id }
                }

            if (product != null) {
                validateIabReceiptOnServer(
                    purchases.first { it.skus.contains(product) },
                    productDetails.firstOrNull { it.sku == product }
                )
            } else if (purchaseFlowId == null) {
                dismissProgressAndUnlockOrientation()
            }
        }
    }

    override fun validateIabReceiptOnServer(purchase: Purchase, productDetails: SkuDetails?, justPurchased: Boolean) {
        coroutineScopeFor(this).launch {
            // The balance before validation is the baseline; a failed fetch shows the support
            // dialog and the next line ends the coroutine.
            val originalCreditResponse = Dorderio.repository.fetchCredit(true)
            if (originalCreditResponse is NetworkResponse.Failure) {
                val status = originalCreditResponse.status
                val body = originalCreditResponse.body as String?
                purchaseBeingValidated = null
                if (!isConnectionError(status)) {
                    logException(Exception("Failed to check credits after buying credit pack, purchase was not consumed and will be auto refunded, status $status, response ${body?.let { truncated(it) }}"))
                }
                reportPurchaseResult(false, productDetails)
                val activity = activity
                if (activity != null) {
                    activity.offerSupport(
                        "payment_issue_credits_$status",
                        onDismiss = this@CreditsIab::dismissProgressAndUnlockOrientation
                    ) {
                        purchase.reportPaymentIssue("payment_issue_credits_$status", status, body)
                    }
                } else {
                    dismissProgressAndUnlockOrientation()
                }
            }
            val originalCredit = (originalCreditResponse as? NetworkResponse.Success)?.data ?: return@launch

            val result = validateReceipt(purchase, productDetails, false)
            if (result == null || result.status >= 300) {
                // A purchase not made in this session that the server rejects with 400 has its
                // order id added to "prefsKeyInvalidOrderIds" and goes no further.
                if (!justPurchased && result != null && result.status == 400) {
                    // An old purchase rejected by the server is remembered so that it is not validated again
                    reportPurchaseResult(false, productDetails)
                    prefs().setStringSet(
                        "prefsKeyInvalidOrderIds",
                        prefs().stringSet("prefsKeyInvalidOrderIds") + orderIdOf(purchase)
                    )
                    if (purchaseFlowId == null) {
                        dismissProgressAndUnlockOrientation()
                    }
                    return@launch
                }
                // Every other failure, including a null result, is passed to
                // handleValidationFailure.
                purchaseBeingValidated = null
                reportPurchaseResult(false, productDetails)
                purchase.handleValidationFailure(productDetails, justPurchased, result)
                return@launch
            }
            purchaseBeingValidated = null

            // A second balance read after validation decides whether credits were actually added.
            val creditResponse = Dorderio.repository.fetchCredit(true)
            if (creditResponse is NetworkResponse.Failure) {
                val status = creditResponse.status
                val body = creditResponse.body as String?
                if (!isConnectionError(status)) {
                    logException(Exception("Failed to check credits after validating credit pack, purchase was not consumed and will be auto refunded, status $status, response ${body?.let { truncated(it) }}"))
                }
                reportPurchaseResult(false, productDetails)
                val activity = activity
                if (activity != null) {
                    activity.offerSupport(
                        "payment_issue_credits_$status",
                        onDismiss = this@CreditsIab::dismissProgressAndUnlockOrientation
                    ) {
                        purchase.reportPaymentIssue("payment_issue_credits_$status", status, body)
                    }
                } else {
                    dismissProgressAndUnlockOrientation()
                }
            }
            val credit = (creditResponse as? NetworkResponse.Success)?.data ?: return@launch

            // The purchase is consumed only when the balance rose, e.g. 20 before and 70 after
            // consumes it and rewards 50; otherwise it stays unconsumed and support is offered.
            if (credit > originalCredit) {
                billingClient.consumePurchase(purchase)
                trackPurchase(purchase, productDetails)
                val activity = activity
                if (activity != null) {
                    activity.startActivity(
                        createIntent(activity, CreditRewardActivity::class.java, "item" to credit - originalCredit)
                    )
                }
                // The first sku of the purchase is preferred, falling back to the store details'
                // sku.
                onCreditsRewarded(purchase.skus.firstOrNull() ?: productDetails?.sku)
            } else {
                logException(Exception("No credit gained after buying credit pack, purchase was not consumed and will be auto refunded, WAS $originalCredit, IS $credit"))
                reportPurchaseResult(false, productDetails)
                val activity = activity
                if (activity != null) {
                    activity.offerSupport(
                        "payment_issue_missing_credits",
                        onDismiss = this@CreditsIab::dismissProgressAndUnlockOrientation
                    ) {
                        purchase.reportPaymentIssue("payment_issue_missing_credits", result.status, result.data)
                    }
                } else {
                    dismissProgressAndUnlockOrientation()
                }
            }
        }
    }

    override fun setupFailure(product: String, retrying: Boolean) {
        val message = "$logTag purchase failed, setup not done"
        // A failure after a retry is logged as an exception, a first failure only as a warning.
        if (retrying) logException(Exception(message)) else logWarning(message)
        val canFix = canFixGooglePlay()

        val dialog = activity?.alertCompat(R.string.google_sign_in_unavailable_description) {
            positiveButton(R.string.retry) {
                // Retry repeats billing setup and passes retrying = true, so a second failure is
                // logged as an exception.
                setup { payWithGoogle(product, true) }
            }
            // The negative button offers a Google Play fix when canFixGooglePlay allows it,
            // otherwise switches the user to paying by card for the same product.
            if (canFix) {
                negativeButton(R.string.fix) {
                    this@CreditsIab.activity?.fixGooglePlay()
                }
            } else {
                negativeButton(R.string.pay_by_credit_card) {
                    withCardPayment { payWithCard(product) }
                }
            }
        }
        dialog.setButtonTestKeys(creditPacks.button.retry.key, negative = creditPacks.button.fix.key)

        // Progress is dismissed while the dialog stays open for the user's choice.
        dismissProgressAndUnlockOrientation()
    }

    private fun payWithGoogle(product: String, retrying: Boolean = false) {
        val details = productDetails(product)

        // The purchase starts only when the billing client is ready and store details exist for
        // the product; otherwise the setup-failure dialog is shown.
        if (billingClient.isReady() && details != null)
            startPurchase(details)
        else
            setupFailure(product, retrying)
    }
}
