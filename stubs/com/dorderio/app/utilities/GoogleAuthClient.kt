// Stand-in for the app's Google sign-in client (sign-in services are not used here): this device
// has no Google sign-in, so there is no sign-in intent and no result carries an account.
package com.dorderio.app.utilities

import android.app.Activity
import android.content.Intent
import com.google.android.gms.auth.api.signin.GoogleSignInAccount

class GoogleAuthClient(val activity: Activity) {
    /** The intent that starts a Google sign-in, or null when Google sign-in is not available. */
    fun signInIntent(): Intent? = null

    /** The account a sign-in result carries. */
    fun accountFromResult(data: Intent?): GoogleSignInAccount? = null
}
