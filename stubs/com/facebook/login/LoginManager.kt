// Stand-in for the Facebook SDK's login (sign-in services are not used here): a login opens the stand-in
// account screen; its answer comes back through the screen's CallbackManager.
package com.facebook.login

import android.app.Activity
import com.dorderio.app.utilities.StandInAccountActivity
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback

class LoginResult(val accessToken: AccessToken)

class LoginManager private constructor() {
    fun registerCallback(callbackManager: CallbackManager, callback: FacebookCallback<LoginResult>) {
        (callbackManager as CallbackManager.Impl).callback = callback
    }

    fun logInWithReadPermissions(activity: Activity, permissions: Collection<String>) =
        activity.startActivityForResult(StandInAccountActivity.intent(activity, "Facebook"), REQUEST_CODE)

    companion object {
        const val REQUEST_CODE = 64206
        private val instance = LoginManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
