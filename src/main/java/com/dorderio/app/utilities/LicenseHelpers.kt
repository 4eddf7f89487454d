package com.dorderio.app.utilities

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.webkit.CookieManager
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.AppConfig
import com.dorderio.app.Dorderio
import com.dorderio.app.model.Asset
import com.dorderio.app.network.ApiResponse
import com.dorderio.app.network.isConnectionError
import com.dorderio.app.network.model.NetworkResponse
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.base.defaultPrefs
import com.fluer.app.R
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

/** What a message to support is about: its subject. */
enum class Support(val subject: String) {
    PURCHASE("Purchase issue")
}

/**
 * Sends a support ticket about [support] that [onInit] fills ([contactSupport]); the other arguments go
 * into the ticket too.
 */
fun Activity.startSupport(
    support: Support,
    attachLogs: Boolean,
    subject: String?,
    message: String?,
    attachment: Uri?,
    includeLastSupportResponse: Boolean,
    onInit: (JSONObject) -> Unit
) = contactSupport {
    it.put("subject", subject ?: support.subject).put("message", message).put("attach_logs", attachLogs)
        .put("attachment", attachment?.toString()).put("include_last_support_response", includeLastSupportResponse)
    onInit(it)
}

fun Activity.showSupport(support: Support, includeLastSupportResponse: Boolean = false, onInit: (JSONObject) -> Unit) =
    startSupport(support, false, null, null, null, includeLastSupportResponse, onInit)

/**
 * Checks the user's credits after a refused payment: with none left that is the reason, told to the user,
 * and [onResult] gets true; else false.
 */
fun Activity?.showUsageDialog(onResult: (Boolean) -> Unit) {
    val activity = this as? LifecycleOwner ?: return onResult(false)
    activity.lifecycleScope.launch {
        val credits = (Dorderio.repository.fetchCredit(true) as? NetworkResponse.Success)?.data
        if (credits == 0) {
            this@showUsageDialog.hideProgress()
            AlertDialog.Builder(this@showUsageDialog).setMessage(R.string.no_credits_left).setPositiveButton(android.R.string.ok, null).show()
        }
        onResult(credits == 0)
    }
}

fun Activity.hideLoadingDialog() = hideProgress()

/** Marks the web pages' session as a paying one. */
fun Activity.setPurchaseCookies(purchased: Boolean) {
    CookieManager.getInstance().setCookie(AppConfig.apiBaseUrl, "made_purchase=${if (purchased) 1 else 0}")
}

/** A failed call worth trying again: the server was not reached or failed itself. */
val ApiResponse<*>.isRetryable: Boolean get() = isConnectionError(status) || status >= 500

val userSignedIn: Boolean get() = userToken().isNotEmpty()

/** Whether the upsell may lead to making a business workspace (a setting of the app). */
val workspaceCreationEnabled: Boolean get() = defaultPrefs().getBoolean("workspaceCreationEnabled", true)

/** Whether the user's workspace is a business one, as the server last sent the user. */
val hasBusinessWorkspace: Boolean
    get() = userPrefs().getString(LicensePayment.PREFS_USER, null)?.let { JSONObject(it).optJSONObject("company") }
        ?.optBoolean("is_business") == true

/** Hands the licensed [assets] to the screen that asked for them and closes. */
fun ToolbarActivity.deliverLicensedAssets(assets: List<Asset>) {
    setResult(Activity.RESULT_OK, Intent().putExtra("argLicensedAssets", JSONArray(assets.map { it.toJson() }).toString()))
    finish()
}
