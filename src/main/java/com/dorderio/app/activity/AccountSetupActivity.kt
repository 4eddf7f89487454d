/*
 * Runs the workspace flow once and reports the outcome. On a fresh start with
 * "argCreateWorkspaceFlow" set, it shows progress and POSTs the reason to the server. A usable
 * answer is stored as the signed-in user before the activity closes.
 */
package com.dorderio.app.activity

import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.network.ApiImpl
import com.dorderio.app.network.ApiRequest
import com.dorderio.app.network.MethodType
import com.dorderio.app.utilities.LicensePayment
import com.dorderio.app.utilities.hideProgress
import com.dorderio.app.utilities.showGenericError
import com.dorderio.app.utilities.showProgress
import com.dorderio.app.utilities.userPrefs
import com.dorderio.core.activity.ContainerActivity
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * The account's setup. In the workspace flow ("argCreateWorkspaceFlow", why in "argReason") it makes the
 * user's business workspace on the server and closes with RESULT_OK; a failure is shown and nothing returns.
 */
class AccountSetupActivity : ContainerActivity() {
    override fun onInitialize(savedInstanceState: Bundle?) {
        super.onInitialize(savedInstanceState)
        // Nothing is sent when the activity is recreated, so a rotation does not repeat the POST;
        // without the flag the activity just shows its container.
        if (savedInstanceState != null || !intent.getBooleanExtra("argCreateWorkspaceFlow", false)) return
        showProgress()
        lifecycleScope.launch {
            val response = try {
                ApiRequest.request(ApiImpl(this@AccountSetupActivity), "business/companies", method = MethodType.POST,
                    params = JSONObject().put("business", true).put("reason", intent.getStringExtra("argReason")))
            } catch (e: java.io.IOException) {
                // A network failure becomes a null response, which takes the same error branch as
                // a refused request.
                null
            }
            // The user is the "data" object of the answer; a result that is not a JSON object, or
            // has no "data", gives null.
            val user = (response?.result as? JSONObject)?.optJSONObject("data")
            if (response?.success == true && user != null) {
                // The whole user JSON replaces whatever was stored under this key before.
                userPrefs().edit().putString(LicensePayment.PREFS_USER, user.toString()).apply()
                hideProgress()
                setResult(RESULT_OK)
                finish()
            } else showGenericError()
        }
    }
}
