/*
 * Runs the register screen on SignInActivity's shared sign-in setup. The continue button posts the
 * entered email, password and the device's language and country as JSON to the users endpoint, on
 * an IO thread. On success it calls onRegistered; on failure it shows a toast. Google and Facebook
 * accounts skip that request: their details go as extras to SocialRegisterActivity, with finish()
 * passed as the launch callback.
 */
package com.dorderio.app.activity.main

import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.AppConfig
import com.dorderio.app.Dorderio
import com.dorderio.app.SignInActivity
import com.dorderio.core.util.newIntent
import com.facebook.AccessToken
import com.fluer.app.R
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import java.io.IOException
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * The register screen: the email it was started with ("item") and the sign-up options. An e-mail and
 * password ask the server for the account; a Google or Facebook account goes on to [SocialRegisterActivity].
 */
open class RegisterActivity : SignInActivity() {
    override val layoutResId: Int
        get() = R.layout.activity_sign_in

    override fun setUpViews(savedInstanceState: Bundle?) {
        setUpSignIn(savedInstanceState)
        findViewById<EditText>(R.id.etEmail).setText(intent.getStringExtra("item"))
        setTitle(R.string.register)
        findViewById<Button>(R.id.bContinue).apply { setText(R.string.create_account) }.setOnClickListener {
            // A null from emailEntered() sends nothing.
            emailEntered()?.let { register(it, findViewById<EditText>(R.id.etPassword).text.toString()) }
        }
    }

    override fun onGoogleAccount(account: GoogleSignInAccount) =
        startSocialRegistration(SocialRegisterActivity.EXTRA_GOOGLE_ACCOUNT to account, account.email, account.givenName, account.familyName)

    override fun onFacebookAccount(token: AccessToken, email: String?, firstName: String?, lastName: String?) =
        startSocialRegistration(SocialRegisterActivity.EXTRA_FACEBOOK_TOKEN to token, email, firstName, lastName)

    private fun startSocialRegistration(account: Pair<String, Any>, email: String?, firstName: String?, lastName: String?) {
        // The flag is cleared before handing over, because the social account is registered on the
        // next screen, not here.
        isSignInProcessing = false
        launchActivity(newIntent(SocialRegisterActivity::class.java, account, SocialRegisterActivity.EXTRA_EMAIL to email,
            SocialRegisterActivity.EXTRA_FIRST_NAME to firstName, SocialRegisterActivity.EXTRA_LAST_NAME to lastName)) { finish() }
    }

    /** Asks the server for the account of [email]; a refused or failed request is told as a failed sign-in. */
    private fun register(email: String, password: String) {
        // Set before the request, and cleared again after the call returns, whatever the outcome.
        isSignInProcessing = true
        val body = JSONObject().put("email", email).put("password", password).put("language", Locale.getDefault().language)
            .put("country", Locale.getDefault().country).toString().toRequestBody("application/json".toMediaType())
        val request = Request.Builder().url(AppConfig.apiBaseUrl + AppConfig.pathUsers).post(body).build()
        lifecycleScope.launch {
            val created = withContext(Dispatchers.IO) {
                try {
                    // Only a 2xx status yields true; use closes the response, so no body stays
                    // open.
                    Dorderio.httpClient.newCall(request).execute().use { it.isSuccessful }
                } catch (e: IOException) {
                    // An IOException is logged and turned into false, so it ends in the same toast
                    // as a refused request.
                    Dorderio.logError("Registration request failed", e)
                    false
                }
            }
            isSignInProcessing = false
            // This resumes on the main thread through lifecycleScope, so the toast and
            // onRegistered can touch views. Subclasses change what success does by overriding
            // onRegistered.
            if (created) onRegistered(email, password) else Toast.makeText(this@RegisterActivity, R.string.sign_in_failed, Toast.LENGTH_LONG).show()
        }
    }

    /** The new account signs in. */
    open fun onRegistered(email: String, password: String) = signInWithEmail(email, password)
}
