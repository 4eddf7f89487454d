package com.dorderio.app

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.network.registerPushSubscription
import com.dorderio.app.activity.HomeActivity
import com.dorderio.app.utilities.GoogleAuthClient
import com.dorderio.app.utilities.isSignedIn
import com.dorderio.app.utilities.userPrefs
import com.dorderio.core.base.defaultPrefs
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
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
import org.json.JSONException
import org.json.JSONObject

/**
 * The sign-in flow of the sign-in screens: Google and Facebook sign-in, the account request to the
 * server with the chosen language and country, the email confirmation, and where to go next.
 */
interface SignIn {
    var fbCallbacks: CallbackManager
    var googleClient: GoogleAuthClient
    val googleLoginButton: View?
    val facebookLoginButton: TextView?
    val facebookLoginIcon: View?
    val activity: SignInActivity

    var isSignInProcessing: Boolean
    var redirectFromGuestMode: Boolean
    var showLoginOption: Boolean
    var showRegisterOption: Boolean
    val hasGoogleSignIn: Boolean
    val showRegisterInstead: Boolean

    fun onCreate(savedInstanceState: Bundle?) {
        fbCallbacks = CallbackManager.Factory.create()
        googleClient = GoogleAuthClient(activity)
        redirectFromGuestMode = activity.intent.getBooleanExtra("REDIRECT_FROM_GUEST_MODE", false)
    }

    fun onDestroy() {}

    /** A Google sign-in result goes on to the server; every other result to Facebook's callbacks. */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode != RC_GOOGLE_SIGN_IN) {
            fbCallbacks.onActivityResult(requestCode, resultCode, data)
            return
        }
        val account = googleClient.accountFromResult(data)
        if (resultCode == Activity.RESULT_OK && account != null)
            onGoogleAccount(account)
        else
            isSignInProcessing = false
    }

    fun isSignInBusy(): Boolean = isSignInProcessing

    /** Back is held while a sign-in request runs. */
    fun handleBackPressed(): Boolean = isSignInProcessing

    fun updateSignInOptions(force: Boolean)

    fun updateSignUpOptions(force: Boolean)

    fun startRegisterActivity(email: String)

    fun startLoginActivity(email: String, resetPassword: Boolean)

    /** Shows the sign-in buttons that this device can serve and starts Google or Facebook sign-in from its button. */
    fun setUpSignIn(savedInstanceState: Bundle?) {
        val googleIntent = googleClient.signInIntent()
        googleLoginButton?.isVisible = googleIntent != null
        googleLoginButton?.setOnClickListener {
            isSignInProcessing = true
            activity.startActivityForResult(googleIntent!!, RC_GOOGLE_SIGN_IN)
        }
        LoginManager.getInstance().registerCallback(fbCallbacks, object : FacebookCallback<LoginResult> {
            override fun onSuccess(result: LoginResult) {
                GraphRequest.newMeRequest(result.accessToken) { me ->
                    onFacebookAccount(result.accessToken, me?.optString("email"), me?.optString("first_name"), me?.optString("last_name"))
                }.executeAsync()
            }

            override fun onCancel() {
                isSignInProcessing = false
            }

            override fun onError(error: FacebookException) {
                isSignInProcessing = false
            }
        })
        facebookLoginButton?.setOnClickListener {
            isSignInProcessing = true
            LoginManager.getInstance().logInWithReadPermissions(activity, listOf("email", "public_profile"))
        }
    }

    /** A Google account signs in; a register screen goes on to complete the registration instead. */
    fun onGoogleAccount(account: GoogleSignInAccount) =
        signInWithGoogleAccount(account, true, Locale.getDefault().language, Locale.getDefault().country, false)

    /** A Facebook login signs in; a register screen goes on to complete the registration instead. */
    fun onFacebookAccount(token: AccessToken, email: String?, firstName: String?, lastName: String?) =
        signInWithFacebookToken(token, email, firstName, lastName, false, true, Locale.getDefault().language, Locale.getDefault().country, false)

    /** The e-mail typed in the screen's e-mail field; an empty field is told so and gives null. */
    fun emailEntered(): String? {
        val field = activity.findViewById<EditText>(R.id.etEmail)
        val email = field.text.toString().trim()
        if (email.isEmpty()) field.error = activity.getString(R.string.enter_your_email)
        return email.ifEmpty { null }
    }

    /** Logs in with [email] and [password]. */
    fun signInWithEmail(email: String, password: String) =
        signIn(JSONObject().put("email", email).put("password", password), true, Locale.getDefault().language, Locale.getDefault().country, false)

    /** Uses [language] and [country] from now on, before and after sign-in. */
    fun setLocale(language: String, country: String) {
        defaultPrefs().edit().putString(AppConfig.prefsPreSignInLanguageCode, language)
            .putString(AppConfig.prefsPreSignInCountryCode, country).apply()
        Locale.setDefault(Locale(language, country))
    }

    fun signInWithGoogleAccount(account: GoogleSignInAccount, fromLogin: Boolean, language: String, country: String, emailNotifications: Boolean) =
        signIn(JSONObject().put("provider", "google").put("id_token", account.idToken).put("email", account.email)
            .put("first_name", account.givenName).put("last_name", account.familyName), fromLogin, language, country, emailNotifications)

    fun signInWithFacebookToken(token: AccessToken, email: String?, firstName: String?, lastName: String?, enteredCustomEmail: Boolean,
                                fromLogin: Boolean, language: String, country: String, emailNotifications: Boolean) =
        signIn(JSONObject().put("provider", "facebook").put("access_token", token.token).put("email", email).put("first_name", firstName)
            .put("last_name", lastName).put("custom_email", enteredCustomEmail), fromLogin, language, country, emailNotifications)

    /**
     * Sends the account to the server's login; its session (token, user token and hash) signs the user in
     * for the network layer and leads home. A
     * failed request ends the sign-in with an error message.
     */
    private fun signIn(account: JSONObject, fromLogin: Boolean, language: String, country: String, emailNotifications: Boolean) {
        isSignInProcessing = true
        val body = account.put("language", language).put("country", country).put("email_notifications", emailNotifications)
            .put("register", !fromLogin).toString().toRequestBody("application/json".toMediaType())
        val request = Request.Builder().url(AppConfig.apiBaseUrl + AppConfig.pathLogin).post(body).build()
        activity.lifecycleScope.launch {
            val session = withContext(Dispatchers.IO) {
                try {
                    Dorderio.httpClient.newCall(request).execute().use { response ->
                        if (response.isSuccessful) JSONObject(response.body!!.string()).takeIf { it.optString("token").isNotEmpty() } else null
                    }
                } catch (e: IOException) {
                    Dorderio.logError("Sign-in request failed", e)
                    null
                } catch (e: JSONException) {
                    Dorderio.logError("Sign-in request failed", e)
                    null
                }
            }
            isSignInProcessing = false
            if (session == null) {
                Toast.makeText(activity, R.string.sign_in_failed, Toast.LENGTH_LONG).show()
            } else {
                val user = session.optJSONObject("data") ?: JSONObject()
                userPrefs().edit().putString(AppConfig.prefsJwtToken, session.getString("token"))
                    .putString(AppConfig.userToken, user.optString(AppConfig.userToken)).putString(AppConfig.userHash, user.optString(AppConfig.userHash))
                    .putString("prefsKeyUser", user.toString()).putString("prefsKeyUserId", user.optString("id")).apply()
                registerPushSubscription(activity, fromActiveEditor = false)
                navigateTo(NAV_HOME)
            }
        }
    }

    /**
     * Ends an email confirmation: a confirmed address goes on to log in, keeping the link that
     * was opened; otherwise the user is told it failed.
     */
    fun completeConfirmation(code: String, success: Boolean, email: String, uri: Uri) {
        if (success) {
            activity.intent.data = uri
            startLoginActivity(email, false)
        } else {
            Toast.makeText(activity, R.string.sign_in_failed, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Confirms [email] with the [code] of the link the user opened (a login with the email token),
     * handing a successful answer to [SignInCallbackFunction]; a refused code fails the confirmation.
     */
    fun confirmEmail(code: String, email: String, uri: Uri) {
        val request = Request.Builder().url(AppConfig.apiBaseUrl + AppConfig.pathLogin)
            .post(JSONObject().put(AppConfig.emailToken, code).put("email", email).toString().toRequestBody("application/json".toMediaType())).build()
        val callback = SignInCallbackFunction(this, code, email, uri)
        activity.lifecycleScope.launch {
            val response = withContext(Dispatchers.IO) {
                try {
                    Dorderio.httpClient.newCall(request).execute().use { if (it.isSuccessful) it.body?.string() else null }
                } catch (e: IOException) {
                    Dorderio.logError("Email confirmation failed", e)
                    null
                }
            }
            if (response != null) callback.invoke(response) else completeConfirmation(code, false, email, uri)
        }
    }

    /** Leaves the sign-in screens for [destination]: home once signed in, else the app's start screen. */
    fun navigateTo(destination: Int) {
        if (destination == NAV_HOME) {
            val home = if (isSignedIn()) HomeActivity::class.java else LandingActivity::class.java
            activity.startActivity(Intent(activity, home).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK))
            activity.finish()
        }
    }

    companion object {
        const val RC_GOOGLE_SIGN_IN = 9301
        const val NAV_HOME = 8
    }
}
