package com.dorderio.app.utilities

import android.app.Activity
import android.widget.Toast
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.AppConfig
import com.dorderio.app.Dorderio
import com.dorderio.app.network.MethodType
import com.dorderio.app.network.Repository
import com.dorderio.app.network.jsonObjectBody
import com.fluer.app.R
import kotlinx.coroutines.launch
import org.json.JSONObject

// Helpers of the onboarding screens.

/**
 * Saves one detail of the user ([detail]: key to value) on the server; [onSuccess] runs once it is
 * saved, else [onFailure], which returns whether the failure is to be shown.
 */
fun Activity.updateUserDetails(detail: Pair<String, Any?>, onFailure: () -> Boolean, onSuccess: () -> Unit) {
    val owner = this as? LifecycleOwner ?: return
    owner.lifecycleScope.launch {
        val response = Repository().request(AppConfig.pathUsers, jsonObjectBody(JSONObject().put(detail.first, detail.second)),
            AppConfig.apiBaseUrl, MethodType.PUT)
        if (response.success) {
            userPrefs().edit().putString("prefsKeyUser", userJson().put(detail.first, detail.second).toString()).apply()
            onSuccess()
        } else if (onFailure())
            Toast.makeText(this@updateUserDetails, R.string.we_could_not_process_your_request_at_this_time, Toast.LENGTH_SHORT).show()
    }
}

/** The address of the sales lead form for [source], when the remote config names one. */
fun leadFormUrl(source: String): String? =
    Dorderio.getRootJson()?.optString("lead_form_url")?.takeIf { it.isNotEmpty() }?.let { "$it?source=$source" }

/** A colour as brand-kit colour data: "#AARRGGBB". */
fun toColorData(color: Int): String = String.format("#%08X", color)

fun jsonRequestBody(json: JSONObject) = jsonObjectBody(json)

fun newJsonObject() = JSONObject()

/** The body of a request the app sends: an empty JSON object to fill. */
fun requestJson() = JSONObject()

fun JSONObject.toRequestBody() = jsonObjectBody(this)

fun timestampNow(): Long = System.currentTimeMillis()
