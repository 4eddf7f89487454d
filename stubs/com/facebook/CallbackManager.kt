// Stand-in for the Facebook SDK's sign-in (sign-in services are not used here): the callback
// manager the sign-in screens pass activity results to. It hands the stand-in account screen's answer
// to a Facebook login ([com.facebook.login.LoginManager]) to the registered callback.
package com.facebook

import android.app.Activity
import android.content.Intent
import com.dorderio.app.utilities.StandInAccountActivity
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import org.json.JSONObject

interface CallbackManager {
    /** True when the result belonged to a Facebook login. */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean

    object Factory {
        @JvmStatic
        fun create(): CallbackManager = Impl()
    }

    class Impl : CallbackManager {
        var callback: FacebookCallback<LoginResult>? = null

        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
            if (requestCode != LoginManager.REQUEST_CODE) return false
            val email = data?.getStringExtra(StandInAccountActivity.EXTRA_EMAIL)
            if (resultCode != Activity.RESULT_OK || email == null) {
                callback?.onCancel()
                return true
            }
            val token = AccessToken(data.getStringExtra(StandInAccountActivity.EXTRA_TOKEN)!!, email)
            GraphRequest.profiles[token.token] = JSONObject().put("email", email)
                .put("first_name", data.getStringExtra(StandInAccountActivity.EXTRA_FIRST_NAME))
                .put("last_name", data.getStringExtra(StandInAccountActivity.EXTRA_LAST_NAME))
            callback?.onSuccess(LoginResult(token))
            return true
        }
    }
}
