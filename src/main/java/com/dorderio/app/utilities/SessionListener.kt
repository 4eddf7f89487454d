package com.dorderio.app.utilities

import android.app.Activity
import android.app.AlertDialog
import android.app.Application
import android.os.Bundle
import com.android.billingclient.api.Purchase
import com.dorderio.app.AppConfig
import com.dorderio.app.Dorderio
import com.dorderio.core.base.defaultPrefs
import com.dorderio.core.util.launchSafely
import com.fluer.app.R

/**
 * Starts the work of a new session when the first activity of the app starts: the subscription payment
 * check against Google Play and the refresh of the user's data.
 */
class SessionListener : Application.ActivityLifecycleCallbacks {
    private var startedActivities = 0

    override fun onActivityStarted(activity: Activity) {
        if (startedActivities++ == 0) onSessionStart(activity)
    }

    override fun onActivityStopped(activity: Activity) {
        startedActivities--
    }

    fun onSessionStart(firstActivity: Activity) {
        Dorderio.instance.applicationScope.launchSafely {
            runSubscriptionCheck(firstActivity)
            refreshUserData(firstActivity, userToken().isNotEmpty())
        }
    }

    fun isDemoMode(): Boolean = defaultPrefs().getBoolean("prefsKeyDemoMode", false)

    /** True when the subscription's payments were checked less than a day ago, so no check is needed. */
    suspend fun checkSubscriptionPayments(activity: Activity): Boolean =
        System.currentTimeMillis() - userPrefs().getLong("prefsKeySubscriptionCheckedAt", 0) < 24 * 3600 * 1000L

    fun Activity?.showAlert() {
        if (this == null || isFinishing) return
        AlertDialog.Builder(this).setMessage(R.string.google_sign_in_unavailable_description).setPositiveButton(android.R.string.ok, null).show()
    }

    fun isPremiumUser(): Boolean = userPrefs().getBoolean("prefsKeyPremium", false)

    /** The user's workspace holds a subscription plan (as the server reports it), or Google Play's history names one. */
    fun hasActiveSubscription(): Boolean = userCompany()?.let { company -> subscriptionSkus.any(company::hasPlan) } == true ||
        subscriptionHistorySkus.any { it in subscriptionSkus }

    private val subscriptionSkus
        get() = listOf(AppConfig.weeklySku, AppConfig.monthlySku, AppConfig.annualSku, AppConfig.monthlyDiscountSku, AppConfig.annualDiscountSku)

    fun hasPendingPayment(): Boolean = userPrefs().getBoolean("prefsKeyPendingPayment", false)

    fun isNewUser(): Boolean = userToken().isNotEmpty() && !userPrefs().contains("prefsKeySessionStarted")

    fun refreshSession(activity: Activity) {
        userPrefs().edit().putBoolean("prefsKeySessionStarted", true).apply()
    }

    fun Activity.showProgressDialog() = showProgress()

    /**
     * The server validates each subscription purchase it is shown; the validated ones are acknowledged
     * with Google Play and the check is remembered for a day.
     */
    fun handleActivePurchases(billingHelper: BillingHelper, purchases: List<Purchase>?, subscriptions: List<Purchase>?, source: String, activity: Activity) {
        Dorderio.instance.applicationScope.launchSafely {
            for (purchase in (purchases.orEmpty() + subscriptions.orEmpty()).distinctBy { it.purchaseToken }) {
                val response = Dorderio.repository.validateReceipt(purchase.skus.firstOrNull() ?: "", purchase.purchaseToken, purchase.orderId, true)
                if (response.success) billingHelper.acknowledgePurchase(purchase)
            }
            userPrefs().edit().putLong("prefsKeySubscriptionCheckedAt", System.currentTimeMillis()).apply()
            billingHelper.endConnection()
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
