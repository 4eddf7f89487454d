package com.dorderio.app.utilities

import android.app.Activity
import android.content.Context
import android.net.NetworkCapabilities
import android.telephony.TelephonyManager
import android.app.AlertDialog
import com.dorderio.app.AppConfig
import com.dorderio.app.Dorderio
import com.dorderio.app.model.Company
import com.dorderio.core.util.connectivityManager
import com.fluer.app.R
import java.io.File
import org.json.JSONArray
import org.json.JSONObject

// Helpers of the design editor.

val companyId: String get() = getCompanyId()

/** The user is setting up a brand kit: the editor then works on the brand kit's designs. */
val isBrandKitMode: Boolean get() = userPrefs().getBoolean(AppConfig.prefsIsBrandKitSetup, false)

/** The company whose brand kit is set up. */
val brandKitId: String get() = userPrefs().getString("prefsKeyBrandKitId", null) ?: getCompanyId()

fun isOnline(): Boolean = com.dorderio.core.util.isOnline(Dorderio.instance)

/** Writes [text] to a new file of the cache with the extension [ext]. */
fun writeTempFile(text: String, ext: String): File =
    File.createTempFile("log", ".$ext", Dorderio.instance.cacheDir).apply { writeText(text) }

fun fileSizeMb(file: File): Double = file.length() / (1024.0 * 1024.0)

/** Adds what [transform] makes of each object of the array to [set]; nulls are left out. */
fun <T> JSONArray.addElementsTo(set: MutableSet<T>, transform: JSONObject.() -> T?): MutableSet<T> {
    for (i in 0 until length()) optJSONObject(i)?.transform()?.let { set += it }
    return set
}

/** The restrictions of an element that a template gives none: the remote config's, else none. */
fun defaultRestrictions(): JSONObject =
    Dorderio.getRootJson()?.optJSONObject("editor")?.optJSONObject("default_restrictions")?.let { JSONObject(it.toString()) } ?: JSONObject()

/** Offers help with [title]: Help runs [onContact], closing the offer runs [onCancel]. */
fun Activity.offerSupport(reason: String, title: String, onCancel: () -> Unit, onContact: () -> Unit) {
    AlertDialog.Builder(this).setTitle(title).setMessage(getString(R.string.contact_support_q))
        .setPositiveButton(R.string.help) { _, _ -> onContact() }
        .setNegativeButton(android.R.string.cancel) { _, _ -> onCancel() }
        .setOnCancelListener { onCancel() }
        .show()
}

/** Ends the session; the [company] the user worked in is remembered for the next sign-in. */
suspend fun Context.logOut(flow: LogOutFlow, company: Company?) {
    logOut(this, flow)
    if (company != null) userPrefs().edit().putString("prefsKeyLastCompany", company.id.toString()).apply()
}

/**
 * The network as the save-error flow reads it: its type, "(online)" or "(offline)", and "(SLOW!)"
 * for the 2G mobile networks.
 */
@Suppress("DEPRECATION")
fun Context.getNetworkStatus(): String {
    val info = connectivityManager.activeNetworkInfo ?: return "NONE (offline)"
    val slow = info.type == android.net.ConnectivityManager.TYPE_MOBILE && info.subtype in setOf(TelephonyManager.NETWORK_TYPE_GPRS,
        TelephonyManager.NETWORK_TYPE_EDGE, TelephonyManager.NETWORK_TYPE_CDMA, TelephonyManager.NETWORK_TYPE_1xRTT, TelephonyManager.NETWORK_TYPE_IDEN)
    return "${info.typeName} ${if (info.isConnected) "(online)" else "(offline)"}${if (slow) " (SLOW!)" else ""}"
}

fun Context.isConnectedToWifi(): Boolean =
    connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true

fun Context.isInternetAvailable(): Boolean =
    connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)?.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) == true
