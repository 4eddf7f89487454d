/*
 * Robolectric end-to-end tests for signing in and registering against an in-process AppServer.
 * They cover email log-in, Google and Facebook account screens answered through
 * StandInAccountActivity, mailed confirmation links, social registration, failure handling and the
 * HTTP client's logging. Network work completes later, so the helpers idle the main looper and
 * sleep in 50 ms steps, up to 100 times, until a start, condition or toast appears. The shared
 * server is closed and the production endpoints restored after every test.
 */
package com.dorderio.app

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.util.Log
import androidx.appcompat.app.AlertDialog
import androidx.test.core.app.ApplicationProvider
import android.view.View
import android.widget.EditText
import com.dorderio.app.activity.HomeActivity
import com.dorderio.app.activity.main.DesignEditorActivity
import com.dorderio.app.activity.main.LoginActivity
import com.dorderio.app.activity.main.RegisterActivity
import com.dorderio.app.activity.main.RegisterValidatedActivity
import com.dorderio.app.activity.main.SocialRegisterActivity
import com.dorderio.app.fragments.idleUntil
import com.dorderio.app.network.ApiImpl
import com.dorderio.app.network.ApiRequest
import com.dorderio.app.network.MethodType
import com.dorderio.app.network.registerPushSubscription
import com.dorderio.app.network.useProduction
import com.dorderio.app.network.useServer
import com.dorderio.app.model.BusEvent
import com.dorderio.app.utilities.accessToken
import com.dorderio.app.utilities.editor.EditorWebViewer
import com.dorderio.app.utilities.registerEvents
import com.dorderio.app.utilities.unregisterEvents
import com.dorderio.app.utilities.StandInAccountActivity
import com.dorderio.app.utilities.userJson
import com.dorderio.app.utilities.userHash
import com.dorderio.core.base.defaultPrefs
import com.dorderio.server.AppServer
import com.fluer.app.R
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.sun.net.httpserver.HttpServer
import java.io.IOException
import java.net.InetSocketAddress
import kotlinx.coroutines.runBlocking
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SignInTest {
    private val app = ApplicationProvider.getApplicationContext<Dorderio>()
    /**
     * JUnit creates a new instance for each test method, so each test gets its own server, which
     * stop closes.
     */
    private val server = AppServer()

    @After
    fun stop() {
        server.close()
        useProduction()
    }

    /**
     * Opens social registration as if a Google account had been picked, with a fixed email, id and
     * display name.
     */
    private fun socialRegister(): SocialRegisterActivity = Robolectric.buildActivity(SocialRegisterActivity::class.java,
        Intent(app, SocialRegisterActivity::class.java).putExtra(SocialRegisterActivity.EXTRA_GOOGLE_ACCOUNT, GoogleSignInAccount("ann@example.com", "id-1", "Ann"))
    ).setup().get()

    /**
     * Polls up to 100 times, about 5 s of sleeps, for the next started activity: idling runs
     * posted callbacks, and the sleep gives background network work time to finish.
     * nextStartedActivity removes the intent from the queue, so each started screen is returned
     * once.
     */
    private fun awaitStarted(activity: android.app.Activity): Intent {
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            shadowOf(activity).nextStartedActivity?.let { return it }
            Thread.sleep(50)
        }
        throw AssertionError("nothing started")
    }

    /**
     * Same polling as awaitStarted but for any condition, failing after about five seconds.
     */
    private fun awaitTrue(condition: () -> Boolean) {
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(50)
        }
        throw AssertionError("timed out")
    }

    /**
     * Matches only the most recent toast's exact text; an earlier toast with the same text would
     * satisfy it at once.
     */
    private fun awaitToast(text: String) {
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (ShadowToast.getTextOfLatestToast() == text) return
            Thread.sleep(50)
        }
        throw AssertionError("no toast: $text")
    }

    /** Answers the stand-in account screen that [caller] opened for a result with [email] and names. */
    private fun answerAccount(caller: android.app.Activity, email: String) {
        // The caller opened the account screen for a result; its intent is taken, then the queue
        // is cleared so later reads see only what follows.
        val request = shadowOf(caller).nextStartedActivityForResult.intent
        shadowOf(caller).clearNextStartedActivities()
        val account = Robolectric.buildActivity(StandInAccountActivity::class.java, request).setup().get()
        account.emailField.setText(email)
        account.firstNameField.setText("Cy")
        account.lastNameField.setText("Lee")
        account.continueButton.performClick()
        // Delivers the account screen's result code and intent back to the caller, as the system
        // would after it finishes, so the caller carries on with sign-in.
        shadowOf(caller).receiveResult(request, shadowOf(account).resultCode, shadowOf(account).resultIntent)
    }

    /**
     * The same field and button ids serve the login and validated-registration screens, so one
     * helper fills both.
     */
    private fun type(activity: android.app.Activity, email: String, password: String) {
        activity.findViewById<EditText>(R.id.etEmail).setText(email)
        activity.findViewById<EditText>(R.id.etPassword).setText(password)
        activity.findViewById<View>(R.id.bContinue).performClick()
    }

    /** Logs in with Google as [email] from the login screen; the screen the sign-in starts. */
    private fun googleLogin(email: String): Intent {
        useServer(server)
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<View>(R.id.bLoginGoogle).performClick()
        answerAccount(login, email)
        return awaitStarted(login)
    }

    @Test
    fun googleLoginSignsInWithTheAccountAndStoresTheUser() {
        assertEquals(HomeActivity::class.java.name, googleLogin("cy@example.com").component?.className)
        val user = server.user("cy@example.com")!!
        assertEquals("google", user.getString("provider"))
        // The session holds the user that the other screens read.
        assertEquals(user.getInt("id"), userJson().getInt("id"))
    }

    @Test
    fun afterSignInThePreparedEditorPageRegistersPushAndTheOpenedEditorTakesItAndRegistersOnTheEvent() {
        googleLogin("cy@example.com")
        // After sign-in a prepared editor WebView is held in EditorWebViewer.webView; the test
        // plays the page's part by calling its JavaScript bridge directly.
        val viewer = EditorWebViewer.webView!!
        val prepared = shadowOf(viewer)
        // The prepared page is loaded with data containing the signed-in email; once it posts
        // editor.loaded, the push registration call is expected to be evaluated.
        awaitTrue { prepared.lastLoadDataWithBaseURL?.data?.contains("cy@example.com") == true }
        (prepared.getJavascriptInterface("AndroidBridge") as EditorWebViewer.PreparedPageBridge).postMessage("editor.loaded", "{}")
        val push = "AppBridge.push.call('register', null)"
        awaitTrue { prepared.lastEvaluatedJavascript == push }

        // Creates a design through the API layer with the stored session, then opens the editor on
        // it with both the id and the JSON.
        val design = runBlocking { ApiRequest.request(ApiImpl(app), "brand/companies/7/designs", method = MethodType.POST, params = JSONObject().put("title", "Poster")) }.data as JSONObject
        val editor = Robolectric.buildActivity(DesignEditorActivity::class.java, Intent(app, DesignEditorActivity::class.java)
            .putExtra("argProjectId", design.getString("id")).putExtra("argProject", design.toString())).setup().get()
        // The editor takes over the same prepared WebView instance, and the holder is left empty.
        assertSame(viewer, editor.webView)
        assertNull(EditorWebViewer.webView)
        val web = shadowOf(viewer)
        awaitTrue { web.lastLoadDataWithBaseURL?.baseUrl?.endsWith(design.getString("id")) == true }
        (web.getJavascriptInterface("AndroidBridge") as DesignEditorActivity.PageBridge).postMessage("editor.loaded", """{"version":0}""")
        // After the page reports loaded, the editor sends its restrictions call; the later push
        // registration from the active editor must then become the last evaluated script.
        awaitTrue { web.lastEvaluatedJavascript.startsWith("AppBridge.editor.call('restrictions'") }
        runBlocking { registerPushSubscription(editor, fromActiveEditor = true) }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(push, web.lastEvaluatedJavascript)
        editor.finish()
    }

    @Test
    fun facebookOnTheRegisterScreenGoesOnToSocialRegistration() {
        useServer(server)
        // Starting from landing without the validated flag checks that the register button leads
        // to RegisterActivity.
        val landing = Robolectric.buildActivity(LandingActivity::class.java).setup().get()
        landing.findViewById<View>(R.id.bLandingRegister).performClick()
        val register = Robolectric.buildActivity(RegisterActivity::class.java, shadowOf(landing).nextStartedActivity).setup().get()
        // Facebook also goes through the account screen; a new account is expected to continue to
        // SocialRegisterActivity with the email extra.
        register.findViewById<View>(R.id.bLoginFacebook).performClick()
        answerAccount(register, "cy@example.com")
        val social = shadowOf(register).nextStartedActivity
        assertEquals("cy@example.com", social.getStringExtra(SocialRegisterActivity.EXTRA_EMAIL))
        val activity = Robolectric.buildActivity(SocialRegisterActivity::class.java, social).setup().get()
        // Both consent boxes must be ticked before the register button acts, as the social
        // registration test shows.
        activity.termsCheckBox.isChecked = true
        activity.privacyCheckBox.isChecked = true
        activity.registerButton.performClick()
        assertEquals(HomeActivity::class.java.name, awaitStarted(activity).component?.className)
        val user = server.user("cy@example.com")!!
        assertEquals("facebook", user.getString("provider"))
        assertEquals("Lee", user.getString("last_name"))
    }

    @Test
    fun emailRegistrationIsConfirmedByTheMailedLinkThenLogsInWithThePassword() {
        useServer(server)
        // The validated-registration flag makes landing open RegisterValidatedActivity, which
        // mails a confirmation link and shows a toast.
        defaultPrefs().edit().putString(AppConfig.prefsConfig, """{"registration":{"validated":true}}""").commit()
        val landing = Robolectric.buildActivity(LandingActivity::class.java).setup().get()
        landing.findViewById<View>(R.id.bLandingRegister).performClick()
        val register = Robolectric.buildActivity(RegisterValidatedActivity::class.java, shadowOf(landing).nextStartedActivity).setup().get()
        type(register, "", "pw")
        assertEquals(app.getString(R.string.enter_your_email), register.findViewById<EditText>(R.id.etEmail).error)
        type(register, "dee@example.com", "pw")
        awaitToast(app.getString(R.string.confirmation_link_sent, "dee@example.com"))

        // The mailed link opens through the landing screen and the redirect.
        val link = Robolectric.buildActivity(LandingActivity::class.java, Intent(app, LandingActivity::class.java)
            .setData(Uri.parse(server.mailedLinks["dee@example.com"]))).setup().get()
        // The mailed link travels from landing to the redirect, then to RegisterValidatedActivity,
        // which confirms the code and starts login with the email filled in.
        val redirect = Robolectric.buildActivity(RedirectActivity::class.java, awaitStarted(link)).setup().get()
        val confirming = Robolectric.buildActivity(RegisterValidatedActivity::class.java, shadowOf(redirect).nextStartedActivity).setup().get()
        val loginIntent = awaitStarted(confirming)
        assertTrue(server.user("dee@example.com")!!.getBoolean(AppConfig.validated))

        val login = Robolectric.buildActivity(LoginActivity::class.java, loginIntent).setup().get()
        assertEquals("dee@example.com", login.findViewById<EditText>(R.id.etEmail).text.toString())
        // A wrong password yields the sign-in-failed toast; the right one reaches home from the
        // same login screen.
        type(login, "dee@example.com", "wrong")
        awaitToast(app.getString(R.string.sign_in_failed))
        type(login, "dee@example.com", "pw")
        assertEquals(HomeActivity::class.java.name, awaitStarted(login).component?.className)
    }

    @Test
    fun aRefusedConfirmationCodeFails() {
        useServer(server)
        // Registers through the HTTP client directly so the server mails a link, then spoils its
        // token by prefixing it with x.
        Dorderio.httpClient.newCall(Request.Builder().url(server.baseUrl + AppConfig.pathUsers)
            .post("""{"email":"ann@example.com","password":"pw"}""".toRequestBody()).build()).execute().close()
        val link = Uri.parse(server.mailedLinks["ann@example.com"]!!.replace("email_token=", "email_token=x"))
        val redirect = Robolectric.buildActivity(RedirectActivity::class.java, Intent(app, RedirectActivity::class.java).setData(link)).setup().get()
        val confirming = Robolectric.buildActivity(RegisterValidatedActivity::class.java, shadowOf(redirect).nextStartedActivity).setup().get()
        awaitToast(app.getString(R.string.sign_in_failed))
        // After the refused code no screen is started, and the server still has the user
        // unconfirmed.
        assertEquals(null, shadowOf(confirming).nextStartedActivity)
        assertFalse(server.user("ann@example.com")!!.getBoolean(AppConfig.validated))
    }

    @Test
    fun socialRegistrationCreatesTheAccountThroughSignIn() {
        useServer(server)
        val commands = mutableListOf<String>()
        // An anonymous object with an onEventMainThread method receives bus events; every command
        // seen is collected so the test can check that exactly one push-subscription registration
        // is posted.
        val subscriber = object { fun onEventMainThread(event: BusEvent) { commands += event.command } }
        registerEvents(subscriber)
        val activity = socialRegister()
        assertEquals(app.getString(R.string.create_account), activity.registerButton.text)
        // The logo is expected to show the Google source icon for an account that came from
        // Google.
        assertEquals(R.drawable.source_google, shadowOf(activity.findViewById<android.widget.ImageView>(R.id.ivAppLogo).drawable).createdFromResId)

        // The button starts disabled; tapping the terms row ticks terms but leaves it disabled,
        // and only ticking privacy as well enables it.
        assertFalse(activity.registerButton.isEnabled)
        activity.termsLayout.performClick()
        assertFalse(activity.registerButton.isEnabled)
        activity.privacyCheckBox.isChecked = true
        assertTrue(activity.registerButton.isEnabled)

        // The country field opens a list dialog; picking row 0 puts that row's text in the field,
        // while the field's tag holds the value the server stores as country.
        activity.countryEditText.performClick()
        val countries = ShadowDialog.getLatestDialog() as AlertDialog
        val first = countries.listView.adapter.getItem(0) as String
        countries.listView.performItemClick(countries.listView.adapter.getView(0, null, countries.listView), 0, 0)
        assertEquals(first, activity.countryEditText.text.toString())
        activity.emailNotificationsCheckBox.isChecked = true
        activity.registerButton.performClick()

        val home = awaitStarted(activity)
        assertEquals(HomeActivity::class.java.name, home.component?.className)
        val user = server.user("ann@example.com")!!
        assertEquals("google", user.getString("provider"))
        assertEquals(activity.countryEditText.tag, user.getString("country"))
        assertTrue(user.getBoolean("email_notifications"))
        assertEquals(user.getString("access_token"), accessToken())
        // Once home has started, the sign-in busy flag must be cleared.
        assertFalse(activity.isSignInBusy())
        unregisterEvents(subscriber)
        assertEquals("the signed-in user's push subscription is registered", listOf(AppConfig.cmdRegisterPushSubscription), commands)
        // Sign-in is also expected to leave a prepared editor WebView in the holder.
        assertNotNull(EditorWebViewer.webView)
        // The network layer calls with the stored session.
        val me = runBlocking { ApiRequest.request(ApiImpl(app), AppConfig.pathUsers + "/me") }.data as JSONObject
        assertEquals(user.getInt("id"), me.getJSONObject("data").getInt("id"))
        assertEquals(user.getString("user_hash"), userHash())
    }

    @Test
    fun failedSignInEndsWithAnErrorAndBackAtRootGoesHomeWithCookieConsent() {
        useServer(server)
        // Closing the server before registering makes the sign-in request fail at the connection.
        server.close()
        val activity = socialRegister()
        // Calls completeRegistration directly with language, country, the email-notifications
        // choice and a null last argument, skipping the form.
        activity.completeRegistration("en", "US", false, null)
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (!activity.isSignInBusy()) return@repeat
            Thread.sleep(50)
        }
        assertFalse(activity.isSignInBusy())
        assertEquals(app.getString(R.string.sign_in_failed), org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
        // The language chosen before sign-in is stored even though sign-in failed.
        assertEquals("en", defaultPrefs().getString(AppConfig.prefsPreSignInLanguageCode, null))

        // Back on this root screen returns false, opens landing and leaves a dialog showing.
        assertFalse(activity.handleBackPressed())
        assertEquals(LandingActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        assertTrue((ShadowDialog.getLatestDialog() as AlertDialog).isShowing)
    }

    @Test
    fun aSignInAnswerThatIsNoJsonEndsWithTheSameError() {
        // A plain JDK HTTP server on a free port answers every path with an HTML page, so the
        // sign-in reply cannot be parsed as JSON.
        val page = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        page.createContext("/") { it.sendResponseHeaders(200, 0); it.responseBody.use { body -> body.write("<html></html>".toByteArray()) } }
        page.start()
        try {
            // The stored override points the API at this server; production must be off for the
            // override to be used.
            defaultPrefs().edit().putString(AppConfig.prefsEnvironmentOverride, "http://env@127.0.0.1:${page.address.port}/").commit()
            AppConfig.isProduction = false
            AppConfig.isEnvironmentOverrideEnabled = true
            val activity = socialRegister()
            activity.completeRegistration("en", "US", false, null)
            idleUntil { !activity.isSignInBusy() }
            assertEquals(app.getString(R.string.sign_in_failed), ShadowToast.getTextOfLatestToast())
        } finally {
            // Stops the server with no delay, whether or not the assertions passed.
            page.stop(0)
        }
    }

    @Test
    fun signInScreenStartsLoginOrRegisterWithTheExtrasAndFinishes() {
        // The extras and data passed to login are expected to be forwarded unchanged to the
        // register screen, with the email as item.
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

        // The boolean argument becomes the FORGOT_PASSWORD extra on the started login intent.
        login.startLoginActivity("ann@example.com", true)
        assertTrue(shadowOf(login).nextStartedActivity.getBooleanExtra("FORGOT_PASSWORD", false))
    }

    @Test
    fun httpClientLogsEachCallThroughItsInterceptor() {
        // Clears earlier log lines so only this test's calls are matched.
        ShadowLog.clear()
        val url = server.baseUrl + "ping"
        Dorderio.httpClient.newCall(Request.Builder().url(url).build()).execute().close()
        // The unauthenticated ping gets a 401 from the server; the interceptor is expected to log
        // method, URL and status at INFO under the app's tag.
        assertTrue(ShadowLog.getLogsForTag("Dorderio").any { it.msg == "GET $url 401" && it.type == Log.INFO })

        // With the server closed the call throws IOException, and the interceptor is expected to
        // have logged a failed line for it first.
        server.close()
        try {
            Dorderio.httpClient.newCall(Request.Builder().url(url).build()).execute()
            throw AssertionError("no failure")
        } catch (e: IOException) {
            assertTrue(ShadowLog.getLogsForTag("Dorderio").any { it.msg.startsWith("GET $url failed") })
        }
    }
}
