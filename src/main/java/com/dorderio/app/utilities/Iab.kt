/*
 * Sells products through Google Play billing for a screen that implements this interface, with
 * card payment coming from StripePayment. A flow starts in setup: it records the product and shows
 * progress. It then runs the action at once if the client is ready, or parks it in pendingCallback
 * until setUpBilling connects. startPurchase records the flow and opens the store sheet. The
 * store's answer arrives in purchasesUpdatedListener, which passes each purchase to the screen's
 * validateIabReceiptOnServer and reports a cancelled or failed flow to analytics.
 */
package com.dorderio.app.utilities

import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.dorderio.app.Dorderio
import com.dorderio.app.model.PaymentMethod
import com.dorderio.app.network.ApiResponse
import com.dorderio.core.util.ErrorReporter
import com.dorderio.core.util.logException
import java.text.NumberFormat
import java.util.Currency
import java.util.WeakHashMap

/** What an in-app purchase flow keeps between its steps. */
class IabState {
    var pendingProduct: String? = null
    var purchaseFlowId: String? = null
    var purchaseBeingValidated: Purchase? = null
}

/**
 * Interfaces cannot hold backing fields, so per-screen flow state lives here keyed by the screen.
 * The weak keys let an entry go once its screen is no longer referenced elsewhere.
 */
private val iabStates = WeakHashMap<Iab, IabState>()

/**
 * The lock is needed because WeakHashMap is not thread-safe. The first read creates the state, so
 * every later read for the same screen returns that object.
 */
internal val Iab.state: IabState get() = synchronized(iabStates) { iabStates.getOrPut(this) { IabState() } }

/**
 * A screen that sells products through Google Play (or by card through [StripePayment]): it connects
 * the billing client, loads the listings, starts the purchase and has the receipt validated by the server.
 */
interface Iab : StripePayment {
    val analyticsName: String
    val analyticsSource: String
    val productIds: List<String>
    var reason: String
    var currencyCode: String
    var paymentMethod: PaymentMethod
    var billingHelper: BillingHelper?
    var purchaseInProgress: Boolean
    var purchases: List<Purchase>?
    var userFlavor: String?
    var pendingCallback: (() -> Unit)?
    val isSubscription: Boolean

    /** A variant part of the product ids ("credits.<infix>.1.1"); none by default. */
    val productInfix: String? get() = null
    val logTag: String get() = "IAB $analyticsName"
    /**
     * Created lazily and stored through billingHelper, so later reads return the same helper until
     * billingHelper is set to null.
     */
    val billingClient: BillingHelper get() = billingHelper ?: BillingHelper().also { billingHelper = it }

    val pendingProduct: String? get() = state.pendingProduct
    val purchaseFlowId: String? get() = state.purchaseFlowId
    var purchaseBeingValidated: Purchase?
        get() = state.purchaseBeingValidated
        set(value) {
            state.purchaseBeingValidated = value
        }

    /** The listings of [productIds] known so far; setting it hands new listings to the screen. */
    var skuDetailsList: List<SkuDetails>
        get() = productIds.mapNotNull { findSkuDetails(it) }
        set(value) = onSkuDetailsLoaded(value)

    /**
     * True from startPurchase until the store's update reaches purchasesUpdatedListener.
     */
    override fun hasPendingPayment(): Boolean = purchaseInProgress

    override fun logPurchase(success: Boolean) = reportPurchaseResult(success, null)

    override fun logPayment() = Analytics.track("eventPaymentSheetShown", mapOf("source" to analyticsSource))

    override fun onPaymentSheetClosed() = dismissProgressAndUnlockOrientation()

    override fun onPaymentPrepared() {}

    override fun startPayment() {}

    fun finish() {
        activity?.finish()
    }

    fun onBackPressed(): Boolean = false
    fun onSetupStarted()
    fun onSetupFinished()
    fun setLoading(loading: Boolean)
    fun onPurchasesRestored()
    fun onBillingUnavailable()
    fun findSkuDetails(product: String): SkuDetails?
    fun updatePrices(paymentMethod: PaymentMethod)
    fun onSkuDetailsLoaded(details: List<SkuDetails>)

    fun productDetails(product: String): SkuDetails? = findSkuDetails(product)

    /**
     * With infix "pro", the id "credits.1.1" becomes "credits.pro.1.1"; with no infix the id is
     * returned unchanged.
     */
    fun toProductId(id: String): String = productInfix?.let { id.substringBefore('.') + ".$it." + id.substringAfter('.') } ?: id

    /**
     * Formats in the device's default locale using currencyCode, or USD when it is empty;
     * Currency.getInstance throws for an unknown code.
     */
    fun priceString(amount: Double): String = NumberFormat.getCurrencyInstance().apply {
        currency = Currency.getInstance(currencyCode.ifEmpty { "USD" })
    }.format(amount)

    fun orderIdOf(purchase: Purchase): String = purchase.orderId

    /**
     * Longer texts keep their first 300 characters plus an ellipsis, so the result has at most 301
     * characters.
     */
    fun truncated(text: String): String = if (text.length > 300) text.take(300) + "…" else text

    fun canFixGooglePlay(): Boolean = false

    fun showProgress() {
        setLoading(true)
        activity?.showProgress()
    }

    fun dismissProgress(unlockOrientation: Boolean) {
        setLoading(false)
        activity?.hideProgress()
    }

    fun dismissProgressAndUnlockOrientation() = dismissProgress(true)

    /**
     * Prices shown on the screen follow the chosen processor, because updatePrices is called with
     * it.
     */
    fun selectPaymentMethod(method: PaymentMethod) {
        paymentMethod = method
        updatePrices(method)
    }

    fun withCardPayment(block: () -> Unit) {
        selectPaymentMethod(PaymentMethod.CARD)
        block()
    }

    /** Connects the billing client; a purchase asked for meanwhile runs once it is ready. */
    fun setUpBilling() {
        // Without an activity nothing connects, so a callback parked by setup stays pending.
        val activity = activity ?: return
        wrapper = StripePayment.Wrapper(this)
        onSetupStarted()
        billingClient.startConnection(activity, purchasesUpdatedListener()) { result ->
            val pending = pendingCallback
            // The callback is taken and cleared before branching, so it runs at most once and is
            // dropped when billing is unavailable.
            pendingCallback = null
            if (result.isSuccess) {
                onSetupFinished()
                pending?.invoke()
            } else {
                onBillingUnavailable()
                // Only a flow started through setup has a pending product; a bare connection
                // failure just calls onBillingUnavailable.
                pendingProduct?.let { setupFailure(it, false) }
            }
        }
    }

    /** Runs [andDo] for [product] once billing is ready. */
    fun setup(product: () -> String? = { null }, andDo: () -> Unit) {
        // Recorded before connecting so that a failed connection can name the product to
        // setupFailure. The progress stays up until completeSetup or a failure path hides it.
        state.pendingProduct = product()
        showProgress()
        if (billingClient.isReady()) andDo()
        else {
            pendingCallback = andDo
            setUpBilling()
        }
    }

    /**
     * Clears what setup left behind: the product, a callback that never ran, and the progress.
     */
    fun completeSetup() {
        state.pendingProduct = null
        pendingCallback = null
        dismissProgressAndUnlockOrientation()
    }

    fun setupFailure(product: String, retrying: Boolean)

    fun queryProductsAndPurchases(
        fromUserAction: Boolean,
        products: List<String>,
        onError: () -> String?,
        callback: (List<SkuDetails>, List<Purchase>) -> Unit
    ) {
        billingClient.queryProductsAndPurchases(oneOffSkus = products) { result, details, found ->
            if (result != null) {
                // onError is evaluated only on failure; its result labels the flow in the log.
                ErrorReporter.log("$logTag query failed (${result.responseCode}) in flow ${onError()}")
                // Only a user-triggered query shows the prices-failed message; the callback still
                // runs afterwards.
                if (fromUserAction) activity?.showPricesLoadingFailed()
            }
            // purchases keeps null when the store returned none, while the callback receives empty
            // lists instead.
            purchases = found
            callback(details.orEmpty(), found.orEmpty())
        }
    }

    fun startPurchase(details: SkuDetails) {
        // Without an activity the store sheet cannot open, so this counts as a setup failure with
        // retrying set.
        val activity = activity ?: return setupFailure(details.sku, true)
        // The sku is kept so that a failed or cancelled flow can name the product in analytics.
        state.purchaseFlowId = details.sku
        purchaseInProgress = true
        billingClient.launchBillingFlow(activity, details)
    }

    /** Purchases that the store reports end here: each one bought is validated, a cancelled flow ends. */
    fun purchasesUpdatedListener() = PurchasesUpdatedListener { result, bought ->
        purchaseInProgress = false
        // A success that comes with a null list is handled like a failure.
        if (result.isSuccess && bought != null) {
            for (purchase in bought) {
                purchaseBeingValidated = purchase
                // Each purchase is validated with the listing of its first sku that has known
                // details, or with none; with several purchases, purchaseBeingValidated ends up
                // holding the last one.
                validateIabReceiptOnServer(purchase, purchase.skus.firstNotNullOfOrNull { productDetails(it) }, true)
            }
        } else {
            reportPurchaseResult(false, state.purchaseFlowId?.let { productDetails(it) })
            state.purchaseFlowId = null
            dismissProgressAndUnlockOrientation()
        }
        // Cleared after every update, so a later update without a new launch reports no product.
        state.purchaseFlowId = null
    }

    fun validateIabReceiptOnServer(purchase: Purchase, productDetails: SkuDetails?, justPurchased: Boolean = false)

    /**
     * The product id sent is the purchase's first sku, else the listing's sku, else an empty
     * string.
     */
    suspend fun validateOnServer(purchase: Purchase, productDetails: SkuDetails?, isSubscription: Boolean): ApiResponse<Any?>? =
        Dorderio.repository.validateReceipt(purchase.skus.firstOrNull() ?: productDetails?.sku ?: "", purchase.purchaseToken, purchase.orderId, isSubscription)

    suspend fun validateReceipt(purchase: Purchase, productDetails: SkuDetails?, isSubscription: Boolean): ApiResponse<Any?>? =
        validateOnServer(purchase, productDetails, isSubscription)

    fun Purchase.handleValidationFailure(productDetails: SkuDetails?, justPurchased: Boolean, result: ApiResponse<Any?>?) {
        val status = result?.status ?: 0
        // A missing response gives status 0, so the support reason reads
        // "payment_issue_validation_0". Without an activity, only the progress is dismissed.
        val activity = activity ?: return dismissProgressAndUnlockOrientation()
        activity.offerSupport("payment_issue_validation_$status", onDismiss = ::dismissProgressAndUnlockOrientation) {
            // Runs only when the user takes the support action that offerSupport offers.
            reportPaymentIssue("payment_issue_validation_$status", status, result?.data)
        }
    }

    fun Purchase.reportPaymentIssue(reason: String, status: Int, body: Any?) {
        // The issue is passed to logException, which records it with the order, status and
        // response body.
        logException(Exception("$logTag $reason for order $orderId, status $status, response $body"))
    }

    fun reportPurchaseResult(success: Boolean, productDetails: SkuDetails?) {
        // A missing listing leaves the product field empty; the processor and source are always
        // sent.
        Analytics.track(if (success) "eventPurchased" else "eventPurchaseFailed",
            mapOf("processor" to paymentMethod.analyticsName, "product" to (productDetails?.sku ?: ""), "source" to analyticsSource))
    }

    fun trackPurchase(purchase: Purchase, productDetails: SkuDetails?) {
        reportPurchaseResult(true, productDetails)
        // Micros are converted to units, so 4990000 becomes 4.99; with no listing the price is
        // 0.0.
        Analytics.logPurchase(true, flow, purchase.skus.firstOrNull() ?: "", (productDetails?.priceAmountMicros ?: 0) / 1e6, currencyCode.ifEmpty { "USD" }, reason)
    }
}
