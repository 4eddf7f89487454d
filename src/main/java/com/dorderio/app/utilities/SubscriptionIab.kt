package com.dorderio.app.utilities

import android.content.Context
import android.telephony.TelephonyManager
import com.android.billingclient.api.Purchase
import com.dorderio.app.AppConfig
import com.dorderio.app.model.PaymentMethod
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.base.defaultPrefs
import com.dorderio.core.util.isOnline
import com.stripe.android.model.SetupIntent

/**
 * A screen that sells a subscription plan: its subscription and unlock state, the payment method and
 * currency of its prices, and the server validation of a paid plan. Its steps are [OnCreateViewCheck],
 * [IfNotUnlockedCheck], [SetPaymentMethodFetch], [SetPaymentMethodAction], [UpdateCurrencyCode],
 * [ShowStripePaymentSheet] and [ValidateOnServerRetry].
 */
interface SubscriptionIab {
    var userFlavor: String?
    var checkedOnline: Boolean
    val isSubscribed: Boolean
    val cancelledSubscriptions: List<Purchase>
    val accountHolds: List<Purchase>
    val isRetainingSubscriber: Boolean
    val logTag: String
    val toolbarActivity: ToolbarActivity

    fun retainingSubscriber(): Purchase?
    fun setUnlockedState(unlocked: Boolean)
    fun finishFlow()
    fun setPaymentMethod(paymentMethod: PaymentMethod)
    fun setCurrencyCode(currencyCode: String)
    suspend fun updateCurrencyCode()
    suspend fun fetchInventory()
    suspend fun validateOnServer(setupIntent: SetupIntent, product: String)
}

/** The country the user picked before signing in, if any. */
val cachedCountryCode: String? get() = defaultPrefs().getString(AppConfig.prefsPreSignInCountryCode, null)

/** The country of the SIM, where the user's data protection rules apply; null when unknown. */
fun Context.gdprCountry(): String? =
    (getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager)?.simCountryIso?.uppercase()?.takeIf { it.isNotEmpty() }

/** True when there is no connection, which the user is then told. */
fun checkConnection(context: Context): Boolean {
    val offline = !isOnline(context)
    if (offline) context.showNoConnectionError()
    return offline
}
