/*
 * Wraps a single Play Billing client behind one listener object. startConnection builds or reuses
 * the client and reports setup once through a stored callback. The purchase, consume and
 * acknowledge methods forward to that client. queryProductsAndPurchases starts up to five async
 * queries that share local flags, one error slot and two result lists; the last one to finish may
 * sync with Qonversion and then posts the combined result. endConnection drops the client and
 * every stored callback, so startConnection must run again before further use.
 */
package com.dorderio.app.utilities

import android.app.Activity
import android.content.Context
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.InAppMessageParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryPurchaseHistoryParams
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.dorderio.core.base.getString
import com.dorderio.core.base.postTask
import com.dorderio.core.base.sharedPrefs
import com.dorderio.core.base.stringSet
import com.dorderio.core.util.debugMessage
import com.dorderio.core.util.obfuscate
import com.dorderio.core.util.report
import com.fluer.app.R
import com.qonversion.android.sdk.Qonversion
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap

class BillingHelper() : BillingClientStateListener {

    /**
     * Null until startConnection and again after endConnection; while it is null, each call below
     * is skipped by the safe call.
     */
    private var billingClient: BillingClient? = null
    /**
     * Held only until the first setup notification or a disconnect, so setup is reported at most
     * once per startConnection.
     */
    private var setupCallback: ((result: BillingResult) -> Unit)? = null
    /**
     * Read when each update arrives, so a later startConnection redirects purchase updates without
     * rebuilding the client.
     */
    private var purchasesUpdatedListener: PurchasesUpdatedListener? = null
    /**
     * Pending results of queryProductsAndPurchases, keyed by the callback's hash code; clearing
     * the map in endConnection means results of queries still running are never delivered.
     */
    private val pendingCallbacks = ConcurrentHashMap<Int, (result: BillingResult?, skuDetails: List<SkuDetails>, oneOffPurchases: List<Purchase>) -> Unit>()
    
    /**
     * False both when no client exists and when the client is not connected.
     */
    fun isReady() = billingClient?.isReady == true

    /**
     * Callback and listener are stored first, so when a connection is already underway the newest
     * callback is the one invoked on setup.
     */
    fun startConnection(context: Context, purchasesUpdatedListener: PurchasesUpdatedListener? = null, callback: (result: BillingResult) -> Unit) {
        this.setupCallback = callback
        this.purchasesUpdatedListener = purchasesUpdatedListener
        
        // 3: connection closed, a new client is needed
        if (billingClient == null || billingClient?.connectionState == 3) {
            val builder = BillingClient.newBuilder(context).apply {
                setListener { result, purchases -> this@BillingHelper.purchasesUpdatedListener?.onPurchasesUpdated(result, purchases) }
                // Pending purchases must be enabled before the client can be built.
                enablePendingPurchases()
            }
            billingClient = builder.build()
        }
        // 1: already connecting
        if (billingClient?.connectionState != 1)
            // Passing this routes the outcome to onBillingSetupFinished or
            // onBillingServiceDisconnected.
            this.billingClient?.startConnection(this)
    }

    fun launchPriceChangeFlow(activity: Activity, callback: (purchaseToken: String?) -> Unit) {
        val URL_TYPE_PRICE_CHANGE_CONFIRMATION = 2
        billingClient?.showInAppMessages(activity, InAppMessageParams.newBuilder().apply {
            addInAppMessageCategoryToShow(URL_TYPE_PRICE_CHANGE_CONFIRMATION)
        }.build()) { result ->
            // 1: the subscription status was updated
            callback(if (result.responseCode == 1) result.purchaseToken else null)
        }
    }

    /**
     * Opens the purchase screen for skuDetails; with purchaseToReplace it also asks to replace
     * that subscription when the account and the device allow it.
     */
    fun launchBillingFlow(activity: Activity, skuDetails: SkuDetails, purchaseToReplace: Purchase? = null) {
        billingClient?.launchBillingFlow(activity, BillingFlowParams.newBuilder().apply {
            setSkuDetails(skuDetails)
            val oldAccountIdentifiers = purchaseToReplace?.accountIdentifiers
            val oldAccountId = oldAccountIdentifiers?.obfuscatedAccountId
            // A purchase made without a user keeps its account id, otherwise the current user's one is used
            val newAccountId = if (oldAccountId == obfuscate("")) oldAccountId else obfuscate(userId())
            
            if (newAccountId != null)
                setObfuscatedAccountId(newAccountId)

            if (purchaseToReplace != null) {
                // The old token is sent only when the account id is unchanged; otherwise the flow
                // runs as a new purchase with no replacement.
                if (oldAccountId == newAccountId) {
                    // On a Play Store without subscription update support, the replacement is
                    // skipped.
                    val result = billingClient?.isFeatureSupported("subscriptionsUpdate")
                    if (result != null && result.isSuccess) {
                        setSubscriptionUpdateParams(BillingFlowParams.SubscriptionUpdateParams.newBuilder().apply {
                            setOldPurchaseToken(purchaseToReplace.purchaseToken)
                        }.build())
                    }
                }
            }
        }.build())
    }

    /**
     * By default the outcome goes to handleConsumption. A synchronous exception other than
     * cancellation is reported and turned into a result with response code 5, which is sent to the
     * same listener so it also hears about failures before the request is sent.
     */
    fun consumePurchase(purchase: Purchase, listener: ConsumeResponseListener = ConsumeResponseListener { result, _ -> result.handleConsumption() }) {
        val error = try {
            billingClient?.consumeAsync(
                ConsumeParams.newBuilder().apply {
                    setPurchaseToken(purchase.purchaseToken)
                }.build(),
                listener
            )
            // Null means the request was handed to the client and the listener will be called by
            // it.
            null
        } catch (e: Throwable) {
            (e as? CancellationException)?.let { throw it }
            report(6, e)
            e
        }

        if (error != null)
            listener.onConsumeResponse(
                BillingResult.newBuilder().setDebugMessage(debugMessage(error)).setResponseCode(5).build(),
                purchase.purchaseToken
            )
    }

    /**
     * Works like consumePurchase: handleAcknowledgment is the default handler, and a synchronous
     * failure becomes a code 5 result for the listener.
     */
    fun acknowledgePurchase(purchase: Purchase, listener: AcknowledgePurchaseResponseListener = AcknowledgePurchaseResponseListener { result -> result.handleAcknowledgment() }) {
        val error = try {
            billingClient?.acknowledgePurchase(
                AcknowledgePurchaseParams.newBuilder().apply {
                    setPurchaseToken(purchase.purchaseToken)
                }.build(),
                listener
            )
            null
        } catch (e: Throwable) {
            (e as? CancellationException)?.let { throw it }
            report(6, e)
            e
        }

        if (error != null)
            listener.onAcknowledgePurchaseResponse(
                BillingResult.newBuilder().setDebugMessage(debugMessage(error)).setResponseCode(5).build()
            )
    }

    fun endConnection() {
        try {
            billingClient?.endConnection()
            billingClient = null
        } catch (e: Throwable) {
            (e as? CancellationException)?.let { throw it }
            report(6, e)
        }

        // These are cleared outside the try, so they are dropped even when closing the client
        // throws.
        setupCallback = null
        purchasesUpdatedListener = null
        pendingCallbacks.clear()
    }

    /**
     * The callback is taken and cleared before it is posted, so a second notification finds null
     * and is ignored; it runs through postTask instead of being called here.
     */
    override fun onBillingSetupFinished(result: BillingResult) {
        val forManager = setupCallback

        if (forManager != null) {
            setupCallback = null
            postTask { forManager(result) }
        }
    }

    /**
     * A disconnect before setup finishes leaves the callback uncalled; a new startConnection must
     * supply one.
     */
    override fun onBillingServiceDisconnected() {
        setupCallback = null
    }

    /**
     * Runs sku detail and purchase queries side by side and calls back once with the merged
     * result. For example, with oneOffSkus ["a"], subscriptionSkus null and loadSkuDetails true,
     * only the one-off details query and both purchase queries run, while subscription details and
     * history count as done from the start.
     */
    fun queryProductsAndPurchases(
        oneOffSkus: List<String>? = null,
        subscriptionSkus: List<String>? = null,
        loadSkuDetails: Boolean = true,
        ignoreInvalidOrders: Boolean = true,
        callback: (result: BillingResult?, skuDetails: List<SkuDetails>?, oneOffPurchases: List<Purchase>?) -> Unit
    ) {
        // Two calls with the same callback share this key, so the later call replaces the earlier
        // entry.
        val requestId = callback.hashCode()
        pendingCallbacks[requestId] = callback

        // A flag starts true when its query is not needed, so the join waits only for queries that
        // are actually sent.
        var oneOffSkuDetailsQueried = oneOffSkus == null || !loadSkuDetails
        var subscriptionSkuDetailsQueried = subscriptionSkus == null || !loadSkuDetails
        var oneOffPurchasesRetrieved = false
        var subscriptionsRetrieved = false
        // Purchase history is loaded only when subscription sku details are loaded.
        var purchaseHistoryRetrieved = subscriptionSkuDetailsQueried

        // Only the last failing result is kept, and the partial lists are still delivered along
        // with it.
        var error: BillingResult? = null
        val allPurchases = mutableListOf<Purchase>()
        val allSkuDetails = mutableListOf<SkuDetails>()

        // Hands the results to the callback once every query has finished
        fun checkAllQueriesDone() {
            if (oneOffSkuDetailsQueried && subscriptionSkuDetailsQueried && oneOffPurchasesRetrieved && subscriptionsRetrieved && purchaseHistoryRetrieved) {
                // Qonversion sync is tried only when some purchase passed the filters and a
                // Qonversion key string is set; a failure is reported and does not block the
                // callback.
                if (allPurchases.isNotEmpty() && getString(R.string.qonversion_key).isNotEmpty()) {
                    try {
                        Qonversion.shared.syncPurchases()
                    } catch (e: Throwable) {
                        (e as? CancellationException)?.let { throw it }
                        report(6, e)
                    }
                }
                postTask {
                    // remove delivers at most once per key, and delivers nothing if endConnection
                    // has cleared the map.
                    pendingCallbacks.remove(requestId)?.let { fd -> fd(error, allSkuDetails, allPurchases) }
                }
            }
        }

        if (!oneOffSkuDetailsQueried) {
            billingClient?.querySkuDetailsAsync(
                SkuDetailsParams.newBuilder().apply {
                    setSkusList(oneOffSkus!!)
                    setType("inapp")
                }.build(),
                { skuDetailsQueryResult, skuDetails ->
                    if (!skuDetailsQueryResult.isSuccess || skuDetails == null || skuDetails.isEmpty())
                        error = skuDetailsQueryResult
                    else
                        synchronized(allSkuDetails) { allSkuDetails += skuDetails }
                    oneOffSkuDetailsQueried = true

                    checkAllQueriesDone()
                }
            )
        }

        if (!subscriptionSkuDetailsQueried) {
            billingClient?.querySkuDetailsAsync(
                SkuDetailsParams.newBuilder().apply {
                    setSkusList(subscriptionSkus!!)
                    setType("subs")
                }.build(),
                { skuDetailsQueryResult, skuDetails ->
                    if (!skuDetailsQueryResult.isSuccess || skuDetails == null || skuDetails.isEmpty())
                        error = skuDetailsQueryResult
                    else
                        synchronized(allSkuDetails) { allSkuDetails += skuDetails }
                    subscriptionSkuDetailsQueried = true

                    checkAllQueriesDone()
                }
            )
        }

        // Orders in the user's foreign set, plus the shared invalid set when ignoreInvalidOrders
        // is true, are excluded from both purchase lists.
        val orderIds = stringSet(userPrefs(), "prefsKeyForeignOrderIds") +
            if (ignoreInvalidOrders) stringSet(sharedPrefs(), "prefsKeyInvalidOrderIds") else emptySet()

        billingClient?.queryPurchasesAsync(BillingClient.SkuType.INAPP) { result, oneOffPurchases ->
            if (!result.isSuccess)
                error = result
            else {
                synchronized(allPurchases) {
                    allPurchases.addAll(
                        oneOffPurchases.filter { it.orderId !in orderIds && (oneOffSkus == null || it.skus.any { sku -> sku in oneOffSkus }) }
                    )
                }
            }
            // Set even after a failure so the join still completes and reports the error.
            oneOffPurchasesRetrieved = true
            checkAllQueriesDone()
        }

        billingClient?.queryPurchasesAsync(BillingClient.SkuType.SUBS) { result, subscriptions ->
            if (!result.isSuccess)
                error = result
            else {
                synchronized(allPurchases) {
                    allPurchases.addAll(
                        subscriptions.filter { it.orderId !in orderIds && (subscriptionSkus
                            ?.let { subscriptionSkus ->
                                it.skus.any { sku -> sku in subscriptionSkus }
                            } ?: true) }
                    )
                }
            }
            subscriptionsRetrieved = true
            checkAllQueriesDone()
        }

        if (!purchaseHistoryRetrieved) {
            billingClient?.queryPurchaseHistoryAsync(QueryPurchaseHistoryParams.newBuilder().apply {
                setProductType(BillingClient.SkuType.SUBS)
            }.build()) { result, purchaseHistoryRecordList ->
                if (!result.isSuccess)
                    error = result
                else if (purchaseHistoryRecordList != null)
                    // History results only extend subscriptionHistorySkus and never reach the
                    // callback's lists.
                    subscriptionHistorySkus = subscriptionHistorySkus + purchaseHistoryRecordList.flatMap { record ->
                        record.c()
                    }

                purchaseHistoryRetrieved = true
                checkAllQueriesDone()
            }
        }
    }
}
