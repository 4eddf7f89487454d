// Stand-in for Google Play Billing (the Play store can't be had here): the types and members the app calls.
// The client talks to PlayStore, an in-process store that lists no products and holds no purchases; a purchase
// flow ends cancelled. Only a test's own call (PlayStore.list / approveNextPurchase / own) lists or sells anything.
package com.android.billingclient.api

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

/** The in-process store behind [BillingClient]: its listing, the purchases owned and what was consumed. */
object PlayStore {
    val listing = mutableListOf<SkuDetails>()
    val owned = mutableListOf<Purchase>()
    val consumedTokens = mutableListOf<String>()
    val acknowledgedTokens = mutableListOf<String>()
    /** Whether the store answers the connection at all. */
    var available = true
    private var approvedSku: String? = null

    /** Test-only: lists a product with its formatted price, price in micros and title. */
    fun list(sku: String, price: String, priceAmountMicros: Long, title: String, type: String = BillingClient.SkuType.INAPP) {
        listing += SkuDetails(JSONObject().put("productId", sku).put("type", type).put("price", price)
            .put("price_amount_micros", priceAmountMicros).put("title", title).toString())
    }

    /** Test-only: the next billing flow for [sku] completes as paid. */
    fun approveNextPurchase(sku: String) {
        approvedSku = sku
    }

    /** Test-only: the user already owns [sku] (bought earlier, not consumed). */
    fun own(sku: String, accountId: String? = null): Purchase = newPurchase(sku, accountId).also { owned += it }

    fun reset() {
        listing.clear(); owned.clear(); consumedTokens.clear(); acknowledgedTokens.clear(); available = true; approvedSku = null
    }

    internal fun takeApproval(sku: String): Boolean = (approvedSku == sku).also { if (it) approvedSku = null }

    internal fun newPurchase(sku: String, accountId: String?): Purchase {
        val json = JSONObject().put("orderId", "GPA.${UUID.randomUUID()}").put("purchaseToken", UUID.randomUUID().toString())
            .put("productIds", JSONArray().put(sku)).put("purchaseState", 1)
        if (accountId != null) json.put("obfuscatedAccountId", accountId)
        // Every purchase gets an empty signature here, unlike the Play store, which signs the
        // purchase data.
        return Purchase(json.toString(), "")
    }
}

class BillingResult private constructor(val responseCode: Int, val debugMessage: String) {
    class Builder {
        private var code = 0
        private var message = ""
        fun setResponseCode(code: Int) = apply { this.code = code }
        fun setDebugMessage(message: String) = apply { this.message = message }
        fun build() = BillingResult(code, message)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
        internal fun of(code: Int, message: String = "") = Builder().setResponseCode(code).setDebugMessage(message).build()
    }
}

class SkuDetails(val originalJson: String) {
    private val json = JSONObject(originalJson)
    val sku: String get() = json.getString("productId")
    val type: String get() = json.optString("type")
    val price: String get() = json.optString("price")
    val priceAmountMicros: Long get() = json.optLong("price_amount_micros")

    /** The product's title as the store lists it. */
    fun a(): String = json.optString("title")
}

class AccountIdentifiers(val obfuscatedAccountId: String?)

class Purchase(val originalJson: String, val signature: String) {
    private val json = JSONObject(originalJson)
    val orderId: String get() = json.optString("orderId")
    val purchaseToken: String get() = json.getString("purchaseToken")
    val skus: ArrayList<String> get() = json.getJSONArray("productIds").let { a -> ArrayList((0 until a.length()).map { a.getString(it) }) }
    val accountIdentifiers: AccountIdentifiers?
        get() = json.optString("obfuscatedAccountId").takeIf { it.isNotEmpty() }?.let { AccountIdentifiers(it) }

    /** The purchase state (1 purchased, 2 pending). */
    fun g(): Int = json.optInt("purchaseState")
}

class PurchaseHistoryRecord(private val productIds: List<String>) {
    /** The products of the record. */
    fun c(): List<String> = productIds
}

fun interface PurchasesUpdatedListener { fun onPurchasesUpdated(result: BillingResult, purchases: List<Purchase>?) }
fun interface ConsumeResponseListener { fun onConsumeResponse(result: BillingResult, purchaseToken: String) }
fun interface AcknowledgePurchaseResponseListener { fun onAcknowledgePurchaseResponse(result: BillingResult) }
fun interface SkuDetailsResponseListener { fun onSkuDetailsResponse(result: BillingResult, details: List<SkuDetails>?) }
fun interface PurchasesResponseListener { fun onQueryPurchasesResponse(result: BillingResult, purchases: List<Purchase>) }
fun interface PurchaseHistoryResponseListener { fun onPurchaseHistoryResponse(result: BillingResult, records: List<PurchaseHistoryRecord>?) }
fun interface InAppMessageResponseListener { fun onInAppMessageResponse(result: InAppMessageResult) }

interface BillingClientStateListener {
    fun onBillingSetupFinished(result: BillingResult)
    fun onBillingServiceDisconnected()
}

class InAppMessageResult(val responseCode: Int, val purchaseToken: String?)

class InAppMessageParams private constructor(val categories: Set<Int>) {
    class Builder {
        private val categories = mutableSetOf<Int>()
        fun addInAppMessageCategoryToShow(category: Int) = apply { categories += category }
        fun build() = InAppMessageParams(categories)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}

class ConsumeParams private constructor(val purchaseToken: String) {
    class Builder {
        private var token = ""
        fun setPurchaseToken(token: String) = apply { this.token = token }
        fun build() = ConsumeParams(token)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}

class AcknowledgePurchaseParams private constructor(val purchaseToken: String) {
    class Builder {
        private var token = ""
        fun setPurchaseToken(token: String) = apply { this.token = token }
        fun build() = AcknowledgePurchaseParams(token)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}

class SkuDetailsParams private constructor(val skus: List<String>, val type: String) {
    class Builder {
        private var skus = listOf<String>()
        private var type = BillingClient.SkuType.INAPP
        fun setSkusList(skus: List<String>) = apply { this.skus = skus }
        fun setType(type: String) = apply { this.type = type }
        fun build() = SkuDetailsParams(skus, type)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}

class QueryPurchaseHistoryParams private constructor(val productType: String) {
    class Builder {
        private var type = BillingClient.SkuType.SUBS
        fun setProductType(type: String) = apply { this.type = type }
        fun build() = QueryPurchaseHistoryParams(type)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}

class BillingFlowParams private constructor(val skuDetails: SkuDetails?, val obfuscatedAccountId: String?, val oldPurchaseToken: String?) {
    class SubscriptionUpdateParams private constructor(val oldPurchaseToken: String?) {
        class Builder {
            private var token: String? = null
            fun setOldPurchaseToken(token: String) = apply { this.token = token }
            fun build() = SubscriptionUpdateParams(token)
        }

        companion object {
            @JvmStatic
            fun newBuilder() = Builder()
        }
    }

    class Builder {
        private var details: SkuDetails? = null
        private var accountId: String? = null
        private var update: SubscriptionUpdateParams? = null
        fun setSkuDetails(details: SkuDetails) = apply { this.details = details }
        fun setObfuscatedAccountId(id: String) = apply { accountId = id }
        fun setSubscriptionUpdateParams(params: SubscriptionUpdateParams) = apply { update = params }
        fun build() = BillingFlowParams(details, accountId, update?.oldPurchaseToken)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}

/** The client: every answer comes from [PlayStore], delivered on the main thread as the real client does. */
class BillingClient private constructor(private val listener: PurchasesUpdatedListener?) {
    object SkuType {
        const val INAPP = "inapp"
        const val SUBS = "subs"
    }

    class Builder internal constructor() {
        private var listener: PurchasesUpdatedListener? = null
        fun setListener(listener: PurchasesUpdatedListener) = apply { this.listener = listener }
        fun enablePendingPurchases() = this
        /**
         * This stub builds without any checks, unlike Play Billing, whose build() throws
         * IllegalArgumentException when no listener was set or enablePendingPurchases() was not
         * called.
         */
        fun build() = BillingClient(listener)
    }

    /** 0 disconnected, 1 connecting, 2 connected, 3 closed. */
    var connectionState = 0
        private set
    val isReady: Boolean get() = connectionState == 2
    private val main = Handler(Looper.getMainLooper())

    private fun ok() = BillingResult.of(0)
    private fun notReady() = BillingResult.of(-1, "Service disconnected")

    fun startConnection(listener: BillingClientStateListener) {
        connectionState = 1
        main.post {
            connectionState = if (PlayStore.available) 2 else 0
            listener.onBillingSetupFinished(if (PlayStore.available) ok() else BillingResult.of(3, "Billing unavailable"))
        }
    }

    fun endConnection() {
        connectionState = 3
    }

    /**
     * The feature name is ignored, so any feature counts as supported once connected; Play Billing
     * answers FEATURE_NOT_SUPPORTED for features it lacks.
     */
    fun isFeatureSupported(feature: String): BillingResult = if (isReady) ok() else notReady()

    fun showInAppMessages(activity: Activity, params: InAppMessageParams, listener: InAppMessageResponseListener): BillingResult {
        // The store has no message to show: "no action needed".
        main.post { listener.onInAppMessageResponse(InAppMessageResult(0, null)) }
        return ok()
    }

    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
        val sku = params.skuDetails?.sku
        // A client that is not ready gets ITEM_UNAVAILABLE here, where Play Billing returns
        // SERVICE_DISCONNECTED.
        if (!isReady || sku == null || PlayStore.listing.none { it.sku == sku }) return BillingResult.of(4, "Item unavailable")
        main.post {
            if (PlayStore.takeApproval(sku)) {
                val purchase = PlayStore.newPurchase(sku, params.obfuscatedAccountId)
                PlayStore.owned += purchase
                listener?.onPurchasesUpdated(ok(), listOf(purchase))
            } else {
                listener?.onPurchasesUpdated(BillingResult.of(1, "User canceled"), null)
            }
        }
        return ok()
    }

    /**
     * Consuming and acknowledging never check the connection here, while Play Billing answers
     * SERVICE_DISCONNECTED when the client is not ready.
     */
    fun consumeAsync(params: ConsumeParams, listener: ConsumeResponseListener) {
        val purchase = PlayStore.owned.firstOrNull { it.purchaseToken == params.purchaseToken }
        if (purchase != null) {
            PlayStore.owned -= purchase
            PlayStore.consumedTokens += params.purchaseToken
        }
        main.post { listener.onConsumeResponse(if (purchase != null) ok() else BillingResult.of(8, "Item not owned"), params.purchaseToken) }
    }

    fun acknowledgePurchase(params: AcknowledgePurchaseParams, listener: AcknowledgePurchaseResponseListener) {
        val owned = PlayStore.owned.any { it.purchaseToken == params.purchaseToken }
        if (owned) PlayStore.acknowledgedTokens += params.purchaseToken
        main.post { listener.onAcknowledgePurchaseResponse(if (owned) ok() else BillingResult.of(8, "Item not owned")) }
    }

    fun querySkuDetailsAsync(params: SkuDetailsParams, listener: SkuDetailsResponseListener) {
        val found = PlayStore.listing.filter { it.sku in params.skus && it.type == params.type }
        main.post { if (isReady) listener.onSkuDetailsResponse(ok(), found) else listener.onSkuDetailsResponse(notReady(), null) }
    }

    fun queryPurchasesAsync(type: String, listener: PurchasesResponseListener) {
        val types = PlayStore.listing.associate { it.sku to it.type }
        val found = PlayStore.owned.filter { p -> p.skus.any { (types[it] ?: SkuType.INAPP) == type } }
        main.post { listener.onQueryPurchasesResponse(if (isReady) ok() else notReady(), if (isReady) found else emptyList()) }
    }

    fun queryPurchaseHistoryAsync(params: QueryPurchaseHistoryParams, listener: PurchaseHistoryResponseListener) {
        val types = PlayStore.listing.associate { it.sku to it.type }
        // History is built only from purchases still owned, so consumed products drop out. Play
        // Billing's history keeps the most recent purchase of each product even after it is
        // consumed.
        val records = PlayStore.owned.filter { p -> p.skus.any { types[it] == params.productType } }.map { PurchaseHistoryRecord(it.skus) }
        main.post { listener.onPurchaseHistoryResponse(if (isReady) ok() else notReady(), records) }
    }

    companion object {
        /**
         * The context is ignored here, while Play Billing needs it to bind to the store's service.
         */
        @JvmStatic
        fun newBuilder(context: Context) = Builder()
    }
}
