// Stand-in for the app's Google sign-in client (sign-in services are not used here): its sign-in intent
// opens the stand-in account screen, whose answer is read as the signed-in Google account.
package com.dorderio.app.utilities

import android.app.Activity
import android.content.Intent
import com.google.android.gms.auth.api.signin.GoogleSignInAccount

class GoogleAuthClient(val activity: Activity) {
    /** The intent that starts a Google sign-in, or null when Google sign-in is not available. */
    fun signInIntent(): Intent? = StandInAccountActivity.intent(activity, "Google")

    /** The account a sign-in result carries. */
    fun accountFromResult(data: Intent?): GoogleSignInAccount? = data?.getStringExtra(StandInAccountActivity.EXTRA_EMAIL)?.let {
        GoogleSignInAccount(it, data.getStringExtra(StandInAccountActivity.EXTRA_TOKEN),
            data.getStringExtra(StandInAccountActivity.EXTRA_FIRST_NAME), data.getStringExtra(StandInAccountActivity.EXTRA_LAST_NAME))
    }
}
