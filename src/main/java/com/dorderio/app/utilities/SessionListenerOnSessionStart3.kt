/*
 * Checks subscription billing for the first activity. It opens a billing connection, and once
 * setup succeeds it launches a price-change flow whose callback queries purchases. A successful
 * query reaches handleActivePurchases only when there is an active subscription or demo mode is
 * on. Only a WeakReference to the activity is passed between these callbacks. Failed setup, failed
 * queries and a missing activity before the flow all end the connection.
 */
package com.dorderio.app.utilities

import android.app.Activity
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.dorderio.core.util.ErrorReporter
import java.lang.ref.WeakReference

suspend fun SessionListener.runSubscriptionCheck(firstActivity: Activity) {
    // Because of short-circuiting, demo mode skips checkSubscriptionPayments entirely; outside
    // demo mode the billing check runs only when that call returns false.
    if (isDemoMode() || !checkSubscriptionPayments(firstActivity)) {
        ErrorReporter.log("IAB checking subscription payments from activity ${firstActivity.javaClass.simpleName}")

        val billingHelper = BillingHelper()
        // Later callbacks hold only this weak reference and re-read it with get(), so a finished
        // activity is not kept alive while billing responds.
        val wrActivity = WeakReference(firstActivity)

        billingHelper.startConnection(firstActivity) { onBillingSetupFinished(billingHelper, wrActivity, billingResult = it) }
    }
}

private fun SessionListener.queryPurchases(
    billingHelper: BillingHelper,
    wrActivity: WeakReference<Activity>,
    source: String
) {
    queryActivePurchases(billingHelper, wrActivity, source)
}

private fun SessionListener.onBillingSetupFinished(
    billingHelper: BillingHelper,
    wrActivity: WeakReference<Activity>,
    billingResult: BillingResult
) {
    handleBillingSetup(billingHelper, wrActivity, billingResult)
}

private fun SessionListener.handleBillingSetup(billingHelper: BillingHelper, wrActivity: WeakReference<Activity>, billingResult: BillingResult) {
    if (!billingResult.isSuccess) {
        billingHelper.endConnection()
        // The result of get() may be null here, and showAlert is called on that nullable receiver.
        wrActivity.get().showAlert()
    } else {
        val activity = wrActivity.get()
        if (activity != null) {
            // A null source from the flow is passed on as an empty string.
            billingHelper.launchPriceChangeFlow(activity) { source ->
                queryPurchases(billingHelper, wrActivity, source.orEmpty())
            }
        } else
            billingHelper.endConnection()
    }
}

private fun SessionListener.queryActivePurchases(billingHelper: BillingHelper, wrActivity: WeakReference<Activity>, source: String) {
    // Only purchases are forwarded; the second callback value is ignored and subscriptions are
    // passed as null.
    billingHelper.queryProductsAndPurchases(loadSkuDetails = false) { billingResult, _, purchases ->
        handlePurchaseResult(wrActivity, billingHelper, source, billingResult, purchases, null)
    }
}

private fun SessionListener.handlePurchaseResult(
    wrActivity: WeakReference<Activity>, billingHelper: BillingHelper, source: String,
    billingResult: BillingResult?,
    purchases: List<Purchase>?, subscriptions: List<Purchase>?
) {
    // A non-null result signals a failed query
    when (billingResult?.responseCode) {
        null -> {
            if (hasActiveSubscription() || isDemoMode()) {
                wrActivity.get()?.let {
                    handleActivePurchases(billingHelper, purchases, subscriptions, source, it)
                }
            } else
                billingHelper.endConnection()
        }
        else -> {
            // Any non-null response code takes this branch, even a success code.
            wrActivity.get().showAlert()
            billingHelper.endConnection()
        }
    }
}
