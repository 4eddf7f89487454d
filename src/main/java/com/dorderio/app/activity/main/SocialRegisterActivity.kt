/*
 * Finishes an account sign-up that began with Google or Facebook: onCreate copies the provider
 * credential and any profile details from the launching intent into fields, and setUpViews runs
 * the sign-in and registration setup, picks a provider logo and hands the form views to the
 * register helper. When the registration flow calls completeRegistration, the stored credential
 * goes to the matching sign-in method with the chosen language, country and notification setting.
 * Bus events and saved state reach the registration handlers before the base class.
 */
package com.dorderio.app.activity.main

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.dorderio.app.SignInActivity
import com.dorderio.app.model.BusEvent
import com.dorderio.app.utilities.isUsageTracked
import com.dorderio.app.utilities.showCookieConsent
import com.dorderio.app.utilities.test.register
import com.dorderio.core.util.setImageResource
import com.dorderio.core.util.setText
import com.facebook.AccessToken
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.fluer.app.R

class SocialRegisterActivity : SignInActivity(), Registration {

    companion object {
        const val EXTRA_GOOGLE_ACCOUNT = "GOOGLE_ACCOUNT"
        const val EXTRA_FACEBOOK_TOKEN = "FACEBOOK_TOKEN"
        const val EXTRA_EMAIL = "EMAIL"
        const val EXTRA_ENTERED_CUSTOM_EMAIL = "ENTERED_CUSTOM_EMAIL"
        const val EXTRA_FIRST_NAME = "FIRST_NAME"
        const val EXTRA_LAST_NAME = "LAST_NAME"

        const val NAV_HOME = 8
    }

    /**
     * Each view is looked up on first access and cached; NONE skips locking, so these are meant to
     * be touched only from the main thread.
     */
    private val appLogoView: ImageView by lazy(LazyThreadSafetyMode.NONE) {
        findViewById<ImageView>(R.id.ivAppLogo)
    }

    override val layoutResId: Int
        get() = R.layout.activity_social_register

    override fun asSignInActivity(): SignInActivity = this

    fun asSocialRegisterActivity(): SocialRegisterActivity = this

    override val emailNotificationsCheckBox: CheckBox by lazy(LazyThreadSafetyMode.NONE) {
        findViewById<CheckBox>(R.id.cbEmailNotifications)
    }

    override val countryEditText: EditText by lazy(LazyThreadSafetyMode.NONE) {
        findViewById<EditText>(R.id.etCountry)
    }

    /**
     * Filled only from intent extras in onCreate; whichever is non-null chooses both the logo in
     * setUpViews and the sign-in branch in completeRegistration.
     */
    private var googleAccount: GoogleSignInAccount? = null
    private var facebookToken: AccessToken? = null

    /**
     * These details reach only the Facebook sign-in call; the Google branch does not use them.
     */
    private var email: String? = null
    private var enteredCustomEmail = false
    private var firstName: String? = null
    private var lastName: String? = null

    /**
     * Google wins if both an account and a Facebook token are present. With neither, the activity
     * just finishes, and isSignInProcessing is still left true.
     */
    override fun completeRegistration(language: String, country: String, emailNotificationsChecked: Boolean, token: String?) {
        // The flag is raised before the branch, so it is already true while either sign-in call
        // runs.
        isSignInProcessing = true

        when {
            googleAccount != null -> {
                // The locale is applied before signing in, so both provider paths switch to the
                // chosen language and country first.
                setLocale(language, country)
                signInWithGoogleAccount(googleAccount!!, false, language, country, emailNotificationsChecked)
            }
            facebookToken != null -> {
                setLocale(language, country)
                signInWithFacebookToken(facebookToken!!, email, firstName, lastName, enteredCustomEmail, false, language, country, emailNotificationsChecked)
            }
            else -> finish()
        }
    }

    override val languageEditText: EditText by lazy(LazyThreadSafetyMode.NONE) {
        findViewById<EditText>(R.id.etLanguage)
    }

    override val privacyLayout: View by lazy(LazyThreadSafetyMode.NONE) {
        findViewById<View>(R.id.llPrivacy)
    }

    override val privacyCheckBox: CheckBox by lazy(LazyThreadSafetyMode.NONE) {
        findViewById<CheckBox>(R.id.cbPrivacy)
    }

    override val privacyTextView: TextView by lazy(LazyThreadSafetyMode.NONE) {
        findViewById<TextView>(R.id.tvPrivacy)
    }

    override val registerButton: Button by lazy(LazyThreadSafetyMode.NONE) {
        findViewById<Button>(R.id.bRegister)
    }

    override val termsCheckBox: CheckBox by lazy(LazyThreadSafetyMode.NONE) {
        findViewById<CheckBox>(R.id.cbTerms)
    }

    override val termsLayout: View by lazy(LazyThreadSafetyMode.NONE) {
        findViewById<View>(R.id.llTerms)
    }

    override val termsTextView: TextView by lazy(LazyThreadSafetyMode.NONE) {
        findViewById<TextView>(R.id.tvTerms)
    }

    override fun setUpViews(savedInstanceState: Bundle?) {
        setUpSignIn(savedInstanceState)
        setUpRegistration(savedInstanceState)
        // The logo follows the same priority as completeRegistration: with a Google account
        // present, source_google is shown even if a Facebook token also came in; with neither, 0
        // is passed.
        setImageResource(appLogoView, when {
            googleAccount != null -> R.drawable.source_google
            facebookToken != null -> R.drawable.source_facebook
            else -> 0
        })

        // Each sign-in button, checkbox and text field is handed to its matching slot on register.
        register.button.signInGoogle.set(googleLoginButton)
        register.button.signInFacebook.set(facebookLoginButton)
        register.button.register.set(registerButton)

        register.checkBox.emailNotifications.set(emailNotificationsCheckBox)
        register.checkBox.terms.set(termsCheckBox)
        register.checkBox.privacy.set(privacyCheckBox)

        register.textField.language.set(languageEditText)
        register.textField.country.set(countryEditText)

        setText(registerButton, R.string.create_account)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The fields are set before super.onCreate, so any code the base class runs from there
        // already sees the provider data.
        googleAccount = intent.getParcelableExtra(EXTRA_GOOGLE_ACCOUNT)
        facebookToken = intent.getParcelableExtra(EXTRA_FACEBOOK_TOKEN)
        email = intent.getStringExtra(EXTRA_EMAIL)
        enteredCustomEmail = intent.getBooleanExtra(EXTRA_ENTERED_CUSTOM_EMAIL, false)
        firstName = intent.getStringExtra(EXTRA_FIRST_NAME)
        lastName = intent.getStringExtra(EXTRA_LAST_NAME)

        super.onCreate(savedInstanceState)

        setTitle(R.string.register)
    }

    override fun onEventMainThread(e: BusEvent) {
        // The registration handler sees each event first, then the base class gets it too.
        handleRegistrationEvent(e)
        super.onEventMainThread(e)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Registration state is written into the bundle before the base class saves its own.
        saveRegistrationState(outState)
        super.onSaveInstanceState(outState)
    }

    override fun handleBackPressed(): Boolean {
        // If the base class handles back, that ends it; otherwise an empty fragment back stack
        // (count 0) sends the user to NAV_HOME, showing cookie consent if usage is not tracked,
        // yet false is still returned in that case.
        if (super.handleBackPressed()) {
            return true
        } else if (supportFragmentManager.backStackEntryCount <= 0) {
            navigateTo(NAV_HOME)
            if (!isUsageTracked)
                showCookieConsent(false)
        }

        return false
    }
}
