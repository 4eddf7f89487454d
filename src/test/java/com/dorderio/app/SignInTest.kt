package com.dorderio.app

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.util.Log
import androidx.appcompat.app.AlertDialog
import androidx.test.core.app.ApplicationProvider
import com.dorderio.app.activity.main.LoginActivity
import com.dorderio.app.activity.main.RegisterActivity
import com.dorderio.app.activity.main.RegisterValidatedActivity
import com.dorderio.app.activity.main.SocialRegisterActivity
import com.dorderio.core.base.defaultPrefs
import com.fluer.app.R
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.sun.net.httpserver.HttpServer
import java.io.IOException
import java.net.InetSocketAddress
import okhttp3.Request
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class SignInTest {
    private val app = ApplicationProvider.getApplicationContext<Dorderio>()
    private val requests = mutableListOf<String>()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            requests += exchange.requestMethod + " " + exchange.requestURI + " " + exchange.requestBody.readBytes().decodeToString()
            val answer = """{"token":"t1"}""".toByteArray()
            exchange.sendResponseHeaders(200, answer.size.toLong())
            exchange.responseBody.use { it.write(answer) }
        }
        start()
    }

    @After
    fun stop() {
        server.stop(0)
        AppConfig.isProduction = true
        AppConfig.isEnvironmentOverrideEnabled = false
    }

    /** Points the API at the local server through the stored override ("api." lands in the user info). */
    private fun useLocalServer() {
        defaultPrefs().edit().putString(AppConfig.prefsEnvironmentOverride, "http://x@127.0.0.1:${server.address.port}/").commit()
        AppConfig.isProduction = false
        AppConfig.isEnvironmentOverrideEnabled = true
    }

    private fun socialRegister(): SocialRegisterActivity = Robolectric.buildActivity(SocialRegisterActivity::class.java,
        Intent(app, SocialRegisterActivity::class.java).putExtra(SocialRegisterActivity.EXTRA_GOOGLE_ACCOUNT, GoogleSignInAccount("ann@example.com", "id-1", "Ann"))
    ).setup().get()

    private fun awaitStarted(activity: android.app.Activity): Intent {
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            shadowOf(activity).nextStartedActivity?.let { return it }
            Thread.sleep(50)
        }
        throw AssertionError("nothing started")
    }

    @Test
    fun socialRegistrationCreatesTheAccountThroughSignIn() {
        useLocalServer()
        val activity = socialRegister()
        assertEquals(app.getString(R.string.create_account), activity.registerButton.text)
        assertEquals(R.drawable.source_google, shadowOf(activity.findViewById<android.widget.ImageView>(R.id.ivAppLogo).drawable).createdFromResId)

        assertFalse(activity.registerButton.isEnabled)
        activity.termsLayout.performClick()
        assertFalse(activity.registerButton.isEnabled)
        activity.privacyCheckBox.isChecked = true
        assertTrue(activity.registerButton.isEnabled)

        activity.countryEditText.performClick()
        val countries = ShadowDialog.getLatestDialog() as AlertDialog
        val first = countries.listView.adapter.getItem(0) as String
        countries.listView.performItemClick(countries.listView.adapter.getView(0, null, countries.listView), 0, 0)
        assertEquals(first, activity.countryEditText.text.toString())
        activity.emailNotificationsCheckBox.isChecked = true
        activity.registerButton.performClick()
        assertTrue(activity.isSignInBusy())

        val home = awaitStarted(activity)
        assertEquals(LandingActivity::class.java.name, home.component?.className)
        val request = requests.single()
        assertTrue(request.startsWith("POST /" + AppConfig.pathLogin))
        val body = JSONObject(request.substringAfter(' ').substringAfter(' '))
        assertEquals("google", body.getString("provider"))
        assertEquals("id-1", body.getString("id_token"))
        assertEquals(activity.countryEditText.tag, body.getString("country"))
        assertTrue(body.getBoolean("email_notifications"))
        assertEquals("t1", defaultPrefs().getString(AppConfig.prefsJwtToken, null))
        assertFalse(activity.isSignInBusy())
    }

    @Test
    fun failedSignInEndsWithAnErrorAndBackAtRootGoesHomeWithCookieConsent() {
        server.stop(0)
        useLocalServer()
        val activity = socialRegister()
        activity.completeRegistration("en", "US", false, null)
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (!activity.isSignInBusy()) return@repeat
            Thread.sleep(50)
        }
        assertFalse(activity.isSignInBusy())
        assertEquals(app.getString(R.string.sign_in_failed), org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
        assertEquals("en", defaultPrefs().getString(AppConfig.prefsPreSignInLanguageCode, null))

        assertFalse(activity.handleBackPressed())
        assertEquals(LandingActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        assertTrue((ShadowDialog.getLatestDialog() as AlertDialog).isShowing)
    }

    @Test
    fun signInScreenStartsLoginOrRegisterWithTheExtrasAndFinishes() {
        val login = Robolectric.buildActivity(LoginActivity::class.java, Intent(app, LoginActivity::class.java)
            .putExtra("REDIRECT_FROM_GUEST_MODE", true).putExtra("argCompanyDomain", "acme").setData(Uri.parse("https://app.example/join"))).setup().get()
        login.startRegisterActivity("ann@example.com")
        val register = shadowOf(login).nextStartedActivity
        assertEquals(RegisterActivity::class.java.name, register.component?.className)
        assertEquals("ann@example.com", register.getStringExtra("item"))
        assertTrue(register.getBooleanExtra("REDIRECT_FROM_GUEST_MODE", false))
        assertEquals("acme", register.getStringExtra("argCompanyDomain"))
        assertEquals("https://app.example/join", register.dataString)
        assertTrue(login.isFinishing)

        defaultPrefs().edit().putString(AppConfig.prefsConfig, """{"registration":{"validated":true}}""").commit()
        login.startRegisterActivity("ann@example.com")
        assertEquals(RegisterValidatedActivity::class.java.name, shadowOf(login).nextStartedActivity.component?.className)

        login.startLoginActivity("ann@example.com", true)
        assertTrue(shadowOf(login).nextStartedActivity.getBooleanExtra("FORGOT_PASSWORD", false))
    }

    @Test
    fun emailConfirmationCallbackGoesOnToLogin() {
        useLocalServer()
        val register = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()
        register.confirmEmail("c0de", "ann@example.com", Uri.parse("https://app.example/confirm"))
        val login = awaitStarted(register)
        assertEquals(LoginActivity::class.java.name, login.component?.className)
        assertEquals("ann@example.com", login.getStringExtra("item"))
        assertEquals("https://app.example/confirm", login.dataString)
        assertTrue(JSONObject(requests.single().substringAfter(' ').substringAfter(' ')).getString(AppConfig.emailToken) == "c0de")
    }

    @Test
    fun httpClientLogsEachCallThroughItsInterceptor() {
        ShadowLog.clear()
        val url = "http://127.0.0.1:${server.address.port}/ping"
        Dorderio.httpClient.newCall(Request.Builder().url(url).build()).execute().close()
        assertTrue(ShadowLog.getLogsForTag("Dorderio").any { it.msg == "GET $url 200" && it.type == Log.INFO })

        server.stop(0)
        try {
            Dorderio.httpClient.newCall(Request.Builder().url(url).build()).execute()
            throw AssertionError("no failure")
        } catch (e: IOException) {
            assertTrue(ShadowLog.getLogsForTag("Dorderio").any { it.msg.startsWith("GET $url failed") })
        }
    }
}
