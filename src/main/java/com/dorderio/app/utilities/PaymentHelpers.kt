package com.dorderio.app.utilities

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.widget.ProgressBar
import com.dorderio.app.Dorderio
import com.dorderio.core.base.defaultPrefs
import com.dorderio.core.util.launchSafely
import com.fluer.app.R
import java.math.BigDecimal
import java.util.Currency
import java.util.WeakHashMap

/** The credit packs on sale, smallest first. */
object IabProducts {
    val credits = listOf("credits.1.1", "credits.2.1", "credits.3.1")
}

/** Purchase events for the analytics console. */
fun Analytics.track(event: String, params: Map<String, String>) {
    Log.d("Analytics", "$event $params")
}

fun Analytics.logPurchase(success: Boolean, flow: String, product: String, price: Double, currency: String, reason: String) =
    track(if (success) "purchase" else "purchase_failed", mapOf("flow" to flow, "product" to product, "price" to "$price", "currency" to currency, "reason" to reason))

fun Analytics.logPayment(flow: String, product: String, price: Double, currency: String, reason: String) =
    track("payment_started", mapOf("flow" to flow, "product" to product, "price" to "$price", "currency" to currency, "reason" to reason))

/** Purchase logging for the ads network's conversion tracking (its SDK can't be had here: the log keeps them). */
object FacebookPurchaseLogger {
    fun logPurchase(amount: BigDecimal, currency: Currency, parameters: Bundle) {
        Log.d("FacebookPurchase", "$amount ${currency.currencyCode} $parameters")
    }
}

/** Whether the credit pack screen preselects a pack when nothing is selected yet. */
fun shouldPreselectPack(): Boolean = defaultPrefs().getBoolean("preselectCreditPack", true)

/** Re-reads the credit balance after the screen closes, so the rest of the app shows the new one. */
fun refreshUsage() {
    Dorderio.instance.applicationScope.launchSafely { Dorderio.repository.fetchCredit(true) }
}

private val progressDialogs = WeakHashMap<Activity, AlertDialog>()

fun Activity.showProgress() {
    if (progressDialogs[this]?.isShowing == true || isFinishing) return
    progressDialogs[this] = AlertDialog.Builder(this).setView(ProgressBar(this)).setCancelable(false).show()
}

fun Activity.hideProgress() {
    progressDialogs.remove(this)?.dismiss()
}

fun Activity?.showGenericError() {
    this ?: return
    hideProgress()
    AlertDialog.Builder(this).setMessage(R.string.something_went_wrong).setPositiveButton(android.R.string.ok, null).show()
}

fun Activity?.showPricesLoadingFailed() {
    this ?: return
    hideProgress()
    AlertDialog.Builder(this).setMessage(R.string.prices_could_not_be_loaded).setPositiveButton(android.R.string.ok, null).show()
}

fun showCardPricesUnavailable(activity: Activity?) {
    activity ?: return
    activity.hideProgress()
    AlertDialog.Builder(activity).setMessage(R.string.card_payment_unavailable).setPositiveButton(android.R.string.ok, null).show()
}

/** Tells the user the payment went wrong and offers to write to support, which runs [report] first. */
fun Activity.offerSupport(reason: String, onDismiss: () -> Unit, report: () -> Unit) {
    hideProgress()
    AlertDialog.Builder(this)
        .setMessage(getString(R.string.payment_failed_contact_s, AccountManager.supportEmail()))
        .setPositiveButton(R.string.contact_support) { _, _ ->
            report()
            startActivity(Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:${AccountManager.supportEmail()}")).putExtra(Intent.EXTRA_SUBJECT, reason))
        }
        .setNegativeButton(android.R.string.cancel, null)
        .setOnDismissListener { onDismiss() }
        .show()
}

/** Opens the store page of Google Play services, where the user can update or enable it. */
fun Activity.fixGooglePlay() {
    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.gms")))
}

fun userId(): String = userPrefs().getString("prefsKeyUserId", null) ?: ""

/** The subscription products the user ever bought on this device, as Google Play's history gave them. */
var subscriptionHistorySkus: Set<String>
    get() = userPrefs().getStringSet("prefsKeySubscriptionHistorySkus", null).orEmpty()
    set(value) = userPrefs().edit().putStringSet("prefsKeySubscriptionHistorySkus", value).apply()

object AccountManager {
    /** The signed-in user's name. */
    val userName: String get() = userPrefs().getString("prefsKeyUserName", null) ?: ""

    fun supportEmail(): String = Dorderio.instance.getString(R.string.support_email)
}
