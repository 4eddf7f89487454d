/*
 * Combines a toolbar screen with the default behavior of the SignIn interface, passing lifecycle,
 * activity-result and back-press events to both parents in a fixed order. It supplies the Facebook
 * callback manager, the Google client and the lazily found login views that SignIn works with. It
 * sends the user on to the login or registration screen, carrying the email, the guest-mode flag,
 * the company-domain extra and this intent's data. Subclasses override the two option-update
 * hooks.
 */
package com.dorderio.app

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.dorderio.app.activity.main.LoginActivity
import com.dorderio.app.activity.main.RegisterActivity
import com.dorderio.app.activity.main.RegisterValidatedActivity
import com.dorderio.app.utilities.GoogleAuthClient
import com.dorderio.app.utilities.useValidatedRegistration
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.util.logException
import com.dorderio.core.util.newIntent
import com.fluer.app.R
import com.facebook.CallbackManager
import java.util.concurrent.CancellationException

abstract class SignInActivity : ToolbarActivity(), SignIn {

    override lateinit var fbCallbacks: CallbackManager
    override lateinit var googleClient: GoogleAuthClient
    /**
     * These lookups are unsynchronized and cached after the first read, so read them on the main
     * thread after the layout is set; a layout without the id gives null.
     */
    override val googleLoginButton: View? by lazy(LazyThreadSafetyMode.NONE) { findViewById<View>(R.id.bLoginGoogle) }
    override val facebookLoginButton: TextView? by lazy(LazyThreadSafetyMode.NONE) { findViewById<View>(R.id.bLoginFacebook) as? TextView }
    override val facebookLoginIcon: View? by lazy(LazyThreadSafetyMode.NONE) { findViewById<View>(R.id.flLoginFacebookIcon) }
    override val activity: SignInActivity
        get() = this

    override var isSignInProcessing = false

    override var redirectFromGuestMode = false
    override var showLoginOption = false
    override var showRegisterOption = false

    override fun onCreate(savedInstanceState: Bundle?) {
        // The activity's own setup runs before SignIn's, and onDestroy reverses this so SignIn
        // tears down while the activity is still intact.
        super<ToolbarActivity>.onCreate(savedInstanceState)
        super<SignIn>.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        super<SignIn>.onDestroy()
        super<ToolbarActivity>.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A failure in the toolbar's result handling is logged so SignIn still gets the result;
        // CancellationException is rethrown so cancellation keeps propagating.
        try {
            super<ToolbarActivity>.onActivityResult(requestCode, resultCode, data)
        } catch (e: Throwable) {
            if (e is CancellationException) throw e else logException(6, e)
        }

        super<SignIn>.onActivityResult(requestCode, resultCode, data)
    }

    override fun startActivityForResult(intent: Intent, requestCode: Int) {
        // startActivity passes -1 here, so plain launches leave the sign-in options alone; only
        // launches that expect a result call the hook.
        if (requestCode != -1)
            updateSignInOptions(false)

        super.startActivityForResult(intent, requestCode)
    }

    @SuppressLint("RestrictedApi")
    override fun startActivityForResult(intent: Intent, requestCode: Int, options: Bundle?) {
        // Same rule as the two-argument overload.
        if (requestCode != -1)
            updateSignInOptions(false)

        super.startActivityForResult(intent, requestCode, options)
    }

    override fun isBusy(): Boolean = isSignInBusy()

    /**
     * Google sign-in is offered only if the layout contains the Google button.
     */
    override val hasGoogleSignIn: Boolean
        get() = googleLoginButton != null

    /**
     * Short-circuits: SignIn sees the back press only if the toolbar did not consume it.
     */
    override fun handleBackPressed(): Boolean = super<ToolbarActivity>.handleBackPressed() || super<SignIn>.handleBackPressed()

    override fun updateSignInOptions(force: Boolean) {
        // No-op by default
    }

    override fun updateSignUpOptions(force: Boolean) {
        // No-op by default
    }

    override fun startRegisterActivity(email: String) {
        // useValidatedRegistration picks which registration screen opens, and finish is handed to
        // launchActivity as its callback.
        launchActivity(newIntent(if (useValidatedRegistration()) RegisterValidatedActivity::class.java else RegisterActivity::class.java, "item" to email, "REDIRECT_FROM_GUEST_MODE" to redirectFromGuestMode, "argCompanyDomain" to intent.getStringExtra("argCompanyDomain"))
                .setData(activity.intent.data)
        ) { finish() }
    }

    override fun startLoginActivity(email: String, resetPassword: Boolean) {
        launchActivity(newIntent(LoginActivity::class.java, "item" to email, "REDIRECT_FROM_GUEST_MODE" to redirectFromGuestMode, "FORGOT_PASSWORD" to resetPassword, "argCompanyDomain" to intent.getStringExtra("argCompanyDomain"))
            .setData(activity.intent.data)
        ) { finish() }
    }

    /**
     * Fixed at true for every subclass unless overridden.
     */
    override val showRegisterInstead: Boolean
        get() = true
}
