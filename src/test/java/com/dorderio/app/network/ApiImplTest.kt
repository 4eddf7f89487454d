/*
 * Tests ApiImpl's request paths against a local AppServer signed in before each test. Batches come
 * back as a list of per-call responses plus an overall response. execute can parse error bodies or
 * capture a redirect URL. A 403 from a ban or a rejected credential logs the user out and starts
 * LandingActivity with a reason. EditorUploader handles a failed photo upload.
 * registerPushSubscription posts a bus command. After each test the server is closed and
 * useProduction is called.
 */
package com.dorderio.app.network

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.dorderio.app.AppConfig
import com.dorderio.app.Dorderio
import com.dorderio.app.LandingActivity
import com.dorderio.app.model.BusEvent
import com.dorderio.app.model.Media
import com.dorderio.app.model.cachedJson
import com.dorderio.app.utilities.editor.EditorWebViewer
import com.dorderio.app.utilities.registerEvents
import com.dorderio.app.utilities.unregisterEvents
import com.dorderio.app.utilities.userPrefs
import com.dorderio.server.AppServer
import com.fluer.app.R
import java.io.File
import kotlinx.coroutines.runBlocking
import okhttp3.HttpUrl
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class ApiImplTest {
    private val app = ApplicationProvider.getApplicationContext<Dorderio>()
    private val server = AppServer()
    private val api = ApiImpl(app)

    @Before
    fun signIn() {
        signInToServer(server)
    }

    @After
    fun stop() {
        server.close()
        useProduction()
    }

    /**
     * Returns the created design's JSON, whose id the later paths are built from.
     */
    private fun createDesign(title: String) = runBlocking {
        ApiRequest.request(api, "brand/companies/7/designs", method = MethodType.POST, params = JSONObject().put("title", title))
    }.data as JSONObject

    @Test
    fun severalCallsGoAsOneBatchAndTheProjectIsFetchedWithTheirResult() {
        val id = createDesign("Poster").getInt("id")
        val path = "brand/companies/7/designs/$id/permissions"
        val permission = JSONObject().put("email", "bob@example.com").put("role", "shared")
        // Two identical permission posts and a read of a design that does not exist go in one
        // batch. The last false is ignore403, so a 403 here would log the user out.
        val (responses, overall) = runBlocking {
            api.batchApiRequest(listOf(Triple(path, MethodType.POST, permission), Triple(path, MethodType.POST, permission),
                Triple("brand/companies/7/designs/999", MethodType.GET, null)), server.baseUrl, false, false, false)
        }
        // The overall response is 207, and each call keeps its own status: created, then 409 for
        // the duplicate, then 404.
        assertEquals(207, overall.code)
        assertEquals(listOf(201, 409, 404), responses.map { it.code })
        assertEquals("bob@example.com", (responses[0].data as JSONObject).getString("email"))
        // Bodies of failed calls are dropped unless asked for.
        assertNull(responses[1].data)

        // Fetching the project also caches its JSON under the production base URL plus the design
        // path; a missing design gives null instead of throwing.
        val project = runBlocking { api.fetchProjectFromApi(id.toString()) }!!
        assertEquals("Poster", project.title)
        assertTrue(project.isShared())
        assertEquals(id, cachedJson(AppConfig.apiBaseUrl + "brand/companies/7/designs/$id")!!.getInt("id"))
        assertNull(runBlocking { api.fetchProjectFromApi("999") })
    }

    @Test
    fun oneCallIsSentAloneWithItsOwnStatusAndAnEmptyListMakesNoCall() {
        val (responses, overall) = runBlocking {
            api.batchApiRequest(listOf(Triple("team/memberships", MethodType.POST, JSONObject().put("email", "cy@example.com"))),
                server.baseUrl, false, false, false)
        }
        // A single call still reports 207 overall, with the call's own 201 inside.
        assertEquals(201, responses.single().code)
        assertEquals(207, overall.code)
        val again = runBlocking { api.batchApiRequest(listOf(Triple("team/memberships", MethodType.GET, null)), server.baseUrl, false, false, false) }
        assertEquals("cy@example.com", ((again.first.single().data as JSONObject).getJSONArray("data")[0] as JSONObject).getString("email"))
        // An empty list yields an empty list of responses.
        val none = runBlocking { api.batchApiRequest(listOf(), server.baseUrl, false, false, false) }
        assertEquals(0, none.first.size)
    }

    @Test
    fun executeParsesErrorsOnlyWhenAskedAndGrabsTheRedirectUrl() {
        val id = createDesign("Flyer").getInt("id")
        // With grabRedirectUrl the data is the HttpUrl the server redirects to, not a body.
        val redirected = runBlocking {
            api.execute(server.baseUrl, "submitorder/downloadfromeditor", MethodType.POST, jsonObjectBody(JSONObject().put("design_id", id)),
                doNotAppendCredentials = false, parseErrorResponse = false, ignore403 = false, grabRedirectUrl = true)
        }
        assertEquals("${server.baseUrl}brand/designs/$id", (redirected.data as HttpUrl).toString())
        val missing = runBlocking {
            // Even with parseErrorResponse on, this 404 yields no data. The unknown route that
            // follows does carry a JSON message.
            api.execute(server.baseUrl, "brand/designs/999", MethodType.GET, null,
                doNotAppendCredentials = false, parseErrorResponse = true, ignore403 = false)
        }
        assertEquals(404, missing.code)
        assertNull(missing.data)
        val error = runBlocking {
            api.execute(server.baseUrl, "nowhere", MethodType.GET, null,
                doNotAppendCredentials = false, parseErrorResponse = true, ignore403 = false)
        }
        assertEquals("No route /nowhere", (error.data as JSONObject).getString("message"))
    }

    /** The landing screen a log-out starts says why, and its OK closes the message. */
    private fun landingTellsWhy(landing: Intent, message: Int) {
        Robolectric.buildActivity(LandingActivity::class.java, landing).setup()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(app.getString(message), shadowOf(dialog).message)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(dialog.isShowing)
    }

    @Test
    fun aBannedUserIsLoggedOutUnless403IsIgnored() {
        server.ban("ann@example.com")
        // With ignore403 true the 403 is only returned and the stored token survives.
        val ignored = runBlocking { api.batchApiRequest(listOf(Triple("business/users/me", MethodType.GET, null)), server.baseUrl, false, false, true) }
        assertEquals(403, ignored.second.code)
        assertNotNull(userPrefs().getString("user_token", null))

        // With ignore403 false the same 403 clears the token and starts LandingActivity with the
        // BAN flow.
        val banned = runBlocking { api.batchApiRequest(listOf(Triple("business/users/me", MethodType.GET, null)), server.baseUrl, false, false, false) }
        assertEquals(403, banned.second.code)
        assertNull(userPrefs().getString("user_token", null))
        val landing = shadowOf(app).nextStartedActivity
        assertEquals(LandingActivity::class.java.name, landing.component!!.className)
        assertEquals("BAN", landing.getStringExtra("argLogOutFlow"))
        landingTellsWhy(landing, R.string.logged_out_banned)
    }

    @Test
    fun rejectedCredentialsStartTheSilentSignInRecovery() {
        // A wrong user_hash makes the server answer 401, which starts the RECOVER flow instead of
        // the ban flow.
        userPrefs().edit().putString("user_hash", "stale").commit()
        val response = runBlocking { ApiRequest.request(api, "business/users/me") }
        assertEquals(401, response.code)
        val landing = shadowOf(app).nextStartedActivity
        assertEquals("RECOVER", landing.getStringExtra("argLogOutFlow"))
        landingTellsWhy(landing, R.string.logged_out_recover)
    }

    @Test
    fun aFailedPhotoUploadIsShownNotStartedAndClosesTheBatchWhenLast() {
        val refreshed = mutableListOf<Media>()
        var finished = 0
        val uploader = EditorUploader({ refreshed += it }, { finished++ })
        val photo = Media(File(app.cacheDir, "photo.jpg").apply { writeText("jpeg") }.path).apply { progress = 0.5F }
        runBlocking { uploadPhotoAndLog(uploader, "${server.baseUrl}uploads", "photos/1.jpg", photo, 1) }
        assertEquals(0.0F, photo.progress)
        assertEquals(listOf(photo), refreshed)
        assertEquals(1, finished)
    }

    @Test
    fun pushSubscriptionPostsItsCommandAndPreparesTheEditorOutsideIt() {
        val commands = mutableListOf<String>()
        // Receives BusEvents through onEventMainThread, so events only arrive once the main looper
        // runs.
        val subscriber = object { fun onEventMainThread(event: BusEvent) { commands += event.command } }
        registerEvents(subscriber)
        // Called from an active editor, the existing web view must stay the same object. Called
        // from elsewhere, one must exist afterwards.
        val prepared = EditorWebViewer.webView
        runBlocking { registerPushSubscription(app, fromActiveEditor = true) }
        assertSame("an earlier sign-in may have prepared one", prepared, EditorWebViewer.webView)
        runBlocking { registerPushSubscription(app, fromActiveEditor = false) }
        // Flushes the main-thread event delivery before unregistering, so both commands are
        // counted.
        shadowOf(Looper.getMainLooper()).idle()
        unregisterEvents(subscriber)
        assertEquals(listOf("cmdRegisterPushSubscription", "cmdRegisterPushSubscription"), commands)
        assertNotNull(EditorWebViewer.webView)
    }
}
