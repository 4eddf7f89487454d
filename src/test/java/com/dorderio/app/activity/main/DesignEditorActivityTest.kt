/*
 * Robolectric tests that drive the design editor activity through its save, licensing,
 * connectivity, web-view and draft-recovery paths against an AppServer instance. Each test signs
 * in, creates a design through the API, and opens the editor with an intent built from that
 * design. The page side is simulated by posting messages through the web view's AndroidBridge
 * interface. Results are read from the last JavaScript the activity evaluated, from dialogs,
 * toasts, snackbars and prefs. Because the work is asynchronous, tests poll with await, which
 * idles the main looper between checks. Every activity controller built is kept in controllers so
 * teardown closes it before the server is closed.
 */
package com.dorderio.app.activity.main

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.net.Uri
import android.os.Looper
import android.webkit.WebResourceRequest
import android.widget.TextView
import android.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.test.core.app.ApplicationProvider
import com.dorderio.app.AppConfig
import com.dorderio.app.Dorderio
import com.dorderio.app.LandingActivity
import com.dorderio.app.Screen
import com.dorderio.app.fragments.library.BrandKitAssetType
import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.model.Asset
import com.dorderio.app.model.BusEvent
import com.dorderio.app.model.Licenseable
import com.dorderio.app.model.Size
import com.dorderio.app.model.cachedJson
import com.dorderio.app.network.ApiImpl
import com.dorderio.app.network.ApiRequest
import com.dorderio.app.network.MethodType
import com.dorderio.app.network.EditorSaveService
import com.dorderio.app.network.NotificationService
import com.dorderio.app.network.execute
import com.dorderio.app.network.jsonObjectBody
import com.dorderio.app.network.useProduction
import com.dorderio.app.network.signInToServer
import com.dorderio.app.network.useServer
import com.dorderio.app.ui.compose.editor.EditorTopBarActionType
import com.dorderio.app.utilities.Fonts
import com.dorderio.app.utilities.openDesignEditor
import com.dorderio.app.utilities.projectFromIntent
import com.dorderio.app.utilities.registerEvents
import com.dorderio.app.utilities.unregisterEvents
import com.dorderio.app.utilities.usagePrefs
import com.dorderio.app.utilities.userPrefs
import com.dorderio.core.activity.ContainerActivity
import com.dorderio.core.base.defaultPrefs
import com.fluer.app.R
import com.stripe.android.paymentsheet.PaymentSheet
import android.view.View
import com.dorderio.server.AppServer
import com.google.android.material.R as MaterialR
import com.google.android.material.snackbar.Snackbar
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class DesignEditorActivityTest {
    private val app = ApplicationProvider.getApplicationContext<Dorderio>()
    /**
     * JUnit makes a new test-class instance per test method, so each test gets its own server,
     * with its own designs, fonts and feedback list.
     */
    private val server = AppServer()
    private val api = ApiImpl(app)
    /**
     * The same manager whose shadow signIn marks validated and connectionWatch reads network
     * callbacks from.
     */
    private val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    /**
     * Set in signIn before every test; tests read its "id" for intents, URLs, prefs and
     * notification tags.
     */
    private lateinit var design: JSONObject

    /**
     * Sign-in comes before createDesign, whose request goes through the api built on this app. The
     * created design has one page with id 11, which is why later tests use designs/11.json, the
     * prefs key suffix _11 and the pages/11 URL.
     */
    @Before
    fun signIn() {
        signInToServer(server)
        design = createDesign(JSONObject().put("title", "Poster").put("pages", JSONArray().put(JSONObject().put("id", 11))))
        // loadedFonts is shared across tests, so it is emptied here; otherwise fonts from an
        // earlier editor could satisfy the equality check or break the empty check in the
        // no-server test.
        Fonts.loadedFonts.clear()
        // The device's network counts as validated, so the editor starts without a lost-connection warning.
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
            shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        })
    }

    /**
     * Every controller built through start or for a host or licence activity is added here, so
     * teardown reaches it.
     */
    private val controllers = mutableListOf<ActivityController<*>>()

    /** Each editor is closed after the test, so no page load or save of it runs on into the next. */
    @After
    fun stop() {
        // Closing runs the activities' teardown, and idling afterwards flushes what that teardown
        // posted to the main looper before the next test starts.
        controllers.forEach { it.close() }
        shadowOf(Looper.getMainLooper()).idle()
        // runCatching keeps teardown going if closing the server fails, as in the test that
        // already closed it.
        runCatching { server.close() }
        useProduction()
    }

    /**
     * Blocks on the POST and casts the response data to JSONObject, so a response whose data is
     * not an object ends the test with a ClassCastException.
     */
    private fun createDesign(json: JSONObject) =
        runBlocking { ApiRequest.request(api, "brand/companies/7/designs", method = MethodType.POST, params = json) }.data as JSONObject

    /**
     * Polls up to 3000 times with a 10 ms sleep, so roughly 30 seconds plus idle time pass before
     * "Timed out" fails the test. The looper is idled before every check, so posted callbacks have
     * run even when the condition is already true.
     */
    private fun await(condition: () -> Boolean) {
        repeat(3000) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(10)
        }
        fail("Timed out")
    }

    /**
     * The project JSON is a copy of design with its id replaced, so an editor opened for another
     * design id gets a matching project and the shared design object stays unchanged.
     */
    private fun editorIntent(id: String = design.getString("id")) = Intent(app, DesignEditorActivity::class.java).putExtra("argProjectId", id)
        .putExtra("argProject", JSONObject(design.toString()).put("id", id).toString())

    private fun DesignEditorActivity.web() = shadowOf(webView!!)

    /**
     * Reads the object the activity registered as the "AndroidBridge" JavaScript interface;
     * postMessage on it stands in for the web page's messages.
     */
    private fun DesignEditorActivity.page() = web().getJavascriptInterface("AndroidBridge") as DesignEditorActivity.PageBridge

    /**
     * The controller is recorded before setup, so even an activity whose setup throws is still
     * closed in teardown.
     */
    private fun start(intent: Intent): DesignEditorActivity =
        Robolectric.buildActivity(DesignEditorActivity::class.java, intent).also { controllers += it }.setup().get()

    /** The loaded editor, once the restrictions it asks for at load have reached its page. */
    private fun openLoaded(intent: Intent = editorIntent()): DesignEditorActivity {
        // First the HTML must be loaded into the web view; only then is the page's "editor.loaded"
        // message meaningful.
        val activity = start(intent)
        await { activity.web().lastLoadDataWithBaseURL != null }
        activity.page().postMessage("editor.loaded", """{"version":0}""")
        // The second condition waits for the restrictions requested at load to be applied, since
        // tests that follow read the evaluated JavaScript and would otherwise race that request.
        await { activity.isEditorLoaded && activity.elementRestrictions.has("background") }
        return activity
    }

    /**
     * Only the URL and method vary; the request is never for the main frame, never a redirect,
     * carries no gesture and has no headers.
     */
    private fun request(url: String, method: String) = object : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(url)
        override fun isForMainFrame() = false
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = method
        override fun getRequestHeaders(): Map<String, String> = emptyMap()
    }

    /**
     * Reads the message from Material's snackbar_text view inside the snackbar's layout.
     */
    private fun Snackbar.text() = view.findViewById<TextView>(MaterialR.id.snackbar_text).text.toString()

    /**
     * The layers feature is switched on in the stored config before the editor starts, so its top
     * bar must show LAYERS selected.
     */
    @Test
    fun openDesignEditorStartsTheEditorWhichLoadsItsPageFontsAndLayersFlag() {
        defaultPrefs().edit().putString(AppConfig.prefsConfig, """{"editor":{"features":{"layers":true}}}""").commit()
        // openDesignEditor takes a fragment, so a bare FragmentActivity hosts an empty fragment
        // added synchronously with commitNow.
        val host = Robolectric.buildActivity(FragmentActivity::class.java).also { controllers += it }.setup().get()
        val fragment = Fragment()
        host.supportFragmentManager.beginTransaction().add(fragment, "f").commitNow()
        val project = projectFromIntent(editorIntent())
        runBlocking {
            // Folder id 3 and preview size 4 by 5 go in; the started intent must carry 3 as
            // argFolderId and width 4 inside the argPreviewRealSize JSON.
            openDesignEditor(fragment, null, project, 3L, false, null, Licenseable("L1"), Ref.ObjectRef<Size>().apply { element = Size(4f, 5f) })
        }
        val intent = shadowOf(host).nextStartedActivity
        assertEquals(DesignEditorActivity::class.java.name, intent.component!!.className)
        assertEquals(design.getString("id"), intent.getStringExtra("argProjectId"))
        assertEquals(3L, intent.getLongExtra("argFolderId", 0))
        assertEquals(4f, JSONObject(intent.getStringExtra("argPreviewRealSize")!!).getDouble("width").toFloat())

        // The captured intent is started as a real editor, so the whole path from openDesignEditor
        // to a loaded page is covered.
        val editor = start(intent)
        await { editor.web().lastLoadDataWithBaseURL != null }
        val loaded = editor.web().lastLoadDataWithBaseURL
        // The page is loaded as data with websiteUrl + "editor/" + the design id as base URL.
        assertEquals(AppConfig.websiteUrl + "editor/" + design.getString("id"), loaded.baseUrl)
        assertTrue(loaded.data.contains("ann@example.com"))
        assertEquals(server.fonts, Fonts.loadedFonts)
        // LAYERS is selected because of the config flag; UNDO is checked unselected as a control.
        assertTrue(editor.topBarItems.value.single { it.action == EditorTopBarActionType.LAYERS }.selected)
        assertFalse(editor.topBarItems.value.single { it.action == EditorTopBarActionType.UNDO }.selected)
    }

    @Test
    fun theLicensableItemTheEditorIsOpenedWithBlocksTheSaveUntilTheCartsCheckoutLicensesIt() {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).also { controllers += it }.setup().get()
        val fragment = Fragment()
        host.supportFragmentManager.beginTransaction().add(fragment, "f").commitNow()
        runBlocking {
            // A licensable item with a price is passed in, so the editor starts with it in the
            // cart.
            openDesignEditor(fragment, null, projectFromIntent(editorIntent()), 0L, false, null, Licenseable("L1", price = 2.0), Ref.ObjectRef<Size>().apply { element = Size(4f, 5f) })
        }
        val editor = openLoaded(shadowOf(host).nextStartedActivity)
        assertEquals(listOf("L1"), editor.cartItems().map { it.licenseId })
        // A save error from the cart names element e1 as carrying licence L1; the editor keys the
        // pending licence by that element id and tells the page about the cart.
        editor.page().postMessage("editor.page.saving.error", """{"origin":"cart","elements":[{"id":"e1","externalId":"L1"}]}""")
        await { editor.web().lastEvaluatedJavascript.contains("Shopping cart") }
        assertEquals(setOf("e1"), editor.licenseables.keys)

        // The page's cart checks out: the licence screen opens with the cart's items, and paying them lets the save go on.
        editor.page().postMessage("editor.cart.checkout", "{}")
        // The checkout opens the LICENSE_PAYMENT screen for a result; the test builds that
        // ContainerActivity from the same intent.
        val checkout = shadowOf(editor).nextStartedActivityForResult.intent
        assertEquals(Screen.LICENSE_PAYMENT, checkout.getSerializableExtra(ContainerActivity.EXTRA_SCREEN))
        val licence = Robolectric.buildActivity(ContainerActivity::class.java, checkout).also { controllers += it }.setup().get()
        PaymentSheet.approveNext()
        licence.findViewById<View>(R.id.bPay).performClick()
        await { licence.isFinishing }
        // Robolectric does not route results between activities by itself, so the licence screen's
        // result code and intent are handed to the editor here.
        shadowOf(editor).receiveResult(checkout, shadowOf(licence).resultCode, shadowOf(licence).resultIntent)
        assertEquals("L1", editor.licensedElements["e1"]?.licenseId)
        assertTrue(editor.cartItems().isEmpty())
        // Once paid, L1 moves to licensedElements under e1, the cart empties and the editor asks
        // the page to save again.
        assertTrue(editor.web().lastEvaluatedJavascript.startsWith("AppBridge.project.call('save'"))
    }

    @Test
    fun saveOutcomeGoesToTheSaveServiceWhoseSaveReopensTheDesignByIdWhichIsFetched() {
        // Opening the editor records this design as the last edited one in usagePrefs.
        val editor = openLoaded()
        assertEquals(design.getString("id"), usagePrefs.getString(AppConfig.prefsLastEditedDesignProject, null))
        // saveNow starts EditorSaveService; the service is then created and started by hand so it
        // is running when the failure arrives.
        editor.saveNow("test")
        val saving = shadowOf(app).nextStartedService
        assertEquals(EditorSaveService::class.java.name, saving.component!!.className)
        val service = Robolectric.buildService(EditorSaveService::class.java, saving).create().startCommand(0, 1)
        // The running service hears the failure on the bus.
        saveError(editor, "500")
        await { editor.dOffline?.isShowing == true }
        // The failure notification is looked up by the design id as tag and
        // NotificationService.notificationId of that id as number.
        val notification = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as android.app.NotificationManager)
            .getNotification(design.getString("id"), NotificationService.notificationId(design.getString("id")))
        // The pending intent behind the notification's "Save" action is the intent that reopens
        // the editor.
        val reopen = shadowOf(notification.actions.single { it.title == "Save" }.actionIntent).savedIntent
        service.destroy()

        // The reopen intent carries no project JSON, so the editor must fetch the design by id.
        assertNull(reopen.getStringExtra("argProject"))
        // The design is made printable on the server before reopening, so print_buttons true can
        // only come from the fetched copy.
        runBlocking { ApiRequest.request(api, "brand/companies/7/designs/${design.getString("id")}", method = MethodType.PATCH, params = JSONObject().put("is_printable", true)) }
        val byId = openLoaded(reopen)
        await { byId.web().lastEvaluatedJavascript == "AppBridge.ui.call('print_buttons', true)" }
        assertEquals("Poster", byId.project!!.title)
    }

    @Test
    fun editorWithoutTheServerToastsTheFontFailureAndMarksTheLoadFailed() {
        // The server is closed before the editor starts, so the font download fails and the load
        // state becomes -1.
        server.close()
        val editor = start(editorIntent())
        await { editor.editorLoadState == -1 }
        assertEquals("Could not access Google Fonts.\nPlease try again soon.", ShadowToast.getTextOfLatestToast())
        assertTrue(Fonts.loadedFonts.isEmpty())
    }

    @Test
    fun connectionWatchWarnsDismissesQuickSwitchesAndOffersRefresh() {
        // Only the HTML load is awaited, so the network callback is registered but the page has
        // not reported loaded.
        val editor = start(editorIntent())
        await { editor.web().lastLoadDataWithBaseURL != null }
        val callback = shadowOf(cm).networkCallbacks.single() as EditorNetworkCallback
        val network = cm.activeNetwork!!

        // A lost network shows an indefinite warning bar, and a network coming back right away
        // removes it without any further message.
        callback.onLost(network)
        val lost = editor.connectionBarRef!!.get()!!
        assertEquals("You have lost your internet connection", lost.text())
        assertEquals(Snackbar.LENGTH_INDEFINITE, lost.duration)
        callback.onAvailable(network)
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(lost.isShownOrQueued)

        callback.onLost(network)
        // With 150 ms between loss and return, the editor instead shows "Connection restored" with
        // an action that reloads the page.
        Thread.sleep(150)
        callback.onAvailable(network)
        val restored = editor.connectionBarRef!!.get()!!
        assertEquals("Connection restored", restored.text())
        assertEquals(Snackbar.LENGTH_INDEFINITE, restored.duration)
        val loads = editor.web().lastLoadDataWithBaseURL
        // The reload is detected by identity: a new load object replaces the one saved before the
        // click.
        restored.view.findViewById<TextView>(MaterialR.id.snackbar_action).performClick()
        await { editor.web().lastLoadDataWithBaseURL !== loads }

        // A second network coming up while one is connected tells nothing.
        editor.connectionBarRef = null
        callback.onAvailable(ShadowNetwork.newInstance(99))
        assertNull(editor.connectionBarRef)
        // Finishing the editor unregisters its callback before teardown closes the controller.
        editor.finish()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun webViewClientPostsLoadedRoutesErrorsAndCancelsSsl() {
        val editor = start(editorIntent())
        val client = editor.web().webViewClient
        val events = mutableListOf<String>()
        // The subscriber records each BusEvent command it receives on the main thread; the looper
        // is idled before unregistering so delivery has happened.
        val subscriber = object { @Suppress("unused") fun onEventMainThread(e: BusEvent) { events += e.command } }
        registerEvents(subscriber)
        client.onPageFinished(editor.webView!!, editor.editorUrl!!)
        shadowOf(Looper.getMainLooper()).idle()
        unregisterEvents(subscriber)
        assertTrue("cmdWebViewLoaded" in events)

        // -2 is WebViewClient.ERROR_HOST_LOOKUP; an error for the editor URL marks the load failed
        // with state -1.
        @Suppress("DEPRECATION")
        client.onReceivedError(editor.webView, -2, "host lookup", editor.editorUrl)
        assertEquals(-1, editor.editorLoadState)
        var cancelled = false
        // The handler subclass only records cancel, so the assertion shows the client rejects the
        // certificate error rather than proceeding.
        client.onReceivedSslError(editor.webView, object : android.webkit.SslErrorHandler() {
            override fun cancel() { cancelled = true }
        }, null)
        assertTrue(cancelled)
    }

    @Test
    fun webViewClientServesCachedBrandKitAssetsBeforeLoad() {
        val editor = start(editorIntent())
        val client = editor.web().webViewClient
        // Cached brand-kit assets are global, so the logo cache is reset to empty at the end of
        // this test.
        BrandKitContext.USER_ASSETS.cacheAssets(BrandKitAssetType.LOGO, listOf(Asset("5", "std", JSONObject().put("url", "logo.png"))))
        BrandKitContext.COMPANY_ASSETS.cacheAssets(BrandKitAssetType.COLOR, emptyList())
        val base = AppConfig.apiBaseUrl

        // A GET for cached user logos is answered from the cache with 200 and a JSON array whose
        // first item keeps the asset's id, licence and url.
        val logos = client.shouldInterceptRequest(editor.webView, request(base + BrandKitAssetType.LOGO.apiPath(false), "GET"))!!
        assertEquals(200, logos.statusCode)
        val served = JSONArray(logos.data.readBytes().decodeToString()).getJSONObject(0)
        assertEquals("5", served.getString("id"))
        assertEquals("std", served.getString("licence"))
        assertEquals("logo.png", served.getString("url"))

        // A cached but empty company colour list is answered with 204 and no body.
        assertEquals(204, client.shouldInterceptRequest(editor.webView, request(base + BrandKitAssetType.COLOR.apiPath(true), "GET"))!!.statusCode)
        // Not cached (or not cacheable) while online: the web view fetches it itself.
        assertNull(client.shouldInterceptRequest(editor.webView, request(base + BrandKitAssetType.IMAGE.apiPath(false), "GET")))
        assertNull(client.shouldInterceptRequest(editor.webView, request(base + BrandKitAssetType.FOLDER.apiPath(false), "GET")))
        BrandKitContext.USER_ASSETS.cacheAssets(BrandKitAssetType.LOGO, emptyList())
    }

    @Test
    fun editorsOwnPageSaveRefreshesTheProjectAfterFiveSecondsUnlessSkipped() {
        val editor = openLoaded()
        val client = editor.web().webViewClient
        val id = design.getString("id")
        // The server's copy is renamed and given key k9, so a refresh of the project is visible as
        // a title change.
        runBlocking { ApiRequest.request(api, "brand/companies/7/designs/$id", method = MethodType.PATCH, params = JSONObject().put("title", "Renamed").put("key", "k9")) }
        val pageUrl = AppConfig.apiBaseUrl + "business/projects/$id/pages/11"

        // With dontShowEditorPage at 1, the page's PUT only resets the flag to 0; six seconds
        // later the title is still "Poster", so no refresh ran.
        editor.dontShowEditorPage = 1
        client.shouldInterceptRequest(editor.webView, request(pageUrl, "PUT"))
        assertEquals(0, editor.dontShowEditorPage)
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(6))
        assertEquals("Poster", editor.project!!.title)

        // A plain PUT schedules the refresh: after 4 seconds the title is unchanged, after 6 it
        // reads "Renamed" with key k9, the activity title and the cached design JSON updated, and
        // the page told to refresh its info.
        client.shouldInterceptRequest(editor.webView, request(pageUrl, "PUT"))
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(4))
        assertEquals("Poster", editor.project!!.title)
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2))
        await { editor.project!!.title == "Renamed" }
        assertEquals("k9", editor.projectKey)
        assertEquals("Renamed", editor.title)
        assertEquals("AppBridge.project.call('refresh_page_info')", editor.web().lastEvaluatedJavascript)
        assertEquals("Renamed", cachedJson(AppConfig.apiBaseUrl + "brand/companies/7/designs/$id")!!.getString("title"))

        // The background remover's answer brings the editor's state back and leaves its mode.
        editor.page().postMessage("editor.state", """{"s":1}""")
        shadowOf(Looper.getMainLooper()).idle()
        // The state is nulled so only the background remover's POST can bring {"s":1} back.
        editor.currentState = null
        client.shouldInterceptRequest(editor.webView, request("https://clippingmagic.com/api/v1/edit/42", "POST"))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("""{"s":1}""", editor.currentState)
        assertEquals("AppBridge.editor.call('leave_mode', false)", editor.web().lastEvaluatedJavascript)
    }

    @Test
    fun elementRestrictionsKeepTheBackgroundsOrTheDefault() {
        // The design carries restrictions for "background" and "logo"; only the background entry
        // is kept.
        val restricted = createDesign(JSONObject().put("title", "T").put("restrictions", JSONArray()
            .put(JSONObject().put("element_id", "background").put("restrictions", """{"move":false}"""))
            .put(JSONObject().put("element_id", "logo").put("restrictions", """{"move":false}"""))))
        val editor = openLoaded(editorIntent(restricted.getString("id")))
        await { editor.elementRestrictions.has("background") }
        assertEquals("""{"move":false}""", editor.elementRestrictions.getJSONObject("background").toString())
        assertFalse(editor.elementRestrictions.has("logo"))

        // Without restrictions on the design, the config's default_restrictions become the
        // background's, and the page gets an empty restrictions list.
        defaultPrefs().edit().putString(AppConfig.prefsConfig, """{"editor":{"default_restrictions":{"delete":false}}}""").commit()
        val plain = openLoaded()
        await { plain.elementRestrictions.has("background") }
        assertEquals("""{"delete":false}""", plain.elementRestrictions.getJSONObject("background").toString())
        assertEquals("AppBridge.editor.call('restrictions', [])", plain.web().lastEvaluatedJavascript)
    }

    @Test
    fun savedPageMovesLicencesToTheElementsNewIds() {
        val editor = openLoaded()
        // Licences are keyed by element id. The saved page reports element "new" with externalId
        // L1, so L1 moves from "old" to "new". Element "x" has no externalId and changes nothing,
        // and "other" keeps L2 because no saved element names L2.
        editor.licenseables["old"] = Licenseable("L1")
        editor.licenseables["other"] = Licenseable("L2")
        editor.page().postMessage("editor.page.saved", """{"elements":[{"id":"new","externalId":"L1"},{"id":"x"}]}""")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(setOf("new", "other"), editor.licenseables.keys)
        assertEquals("L1", editor.licenseables["new"]!!.licenseId)
    }

    /**
     * Posts a saving error with the given message and idles once, so handlers already posted to
     * the main looper run.
     */
    private fun saveError(editor: DesignEditorActivity, error: String) {
        editor.page().postMessage("editor.page.saving.error", JSONObject().put("error", error).toString())
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun usernameErrorSignsInSilentlyAndSavesOrLogsOut() {
        val editor = openLoaded()
        // An unknown-username error triggers a silent sign-in, records its time, and then saves
        // again with autosave false.
        saveError(editor, "Username could not be found")
        await { editor.web().lastEvaluatedJavascript == """AppBridge.project.call('save', {"autosave":false})""" }
        assertTrue(userPrefs().getLong("prefsKeyLastSignInTime", 0) > 0)

        // Within 45 s of the last sign-in no silent sign-in is tried.
        userPrefs().edit().putLong("prefsKeyLastSignInTime", System.currentTimeMillis()).commit()
        // The version -1 change comes before the second error, so that error meets the same page
        // state the broken-version test uses.
        editor.page().postMessage("editor.page.changed", """{"version":-1}""")
        saveError(editor, "Username could not be found")
        await { ShadowDialog.getLatestDialog()?.isShowing == true }
        ShadowDialog.getLatestDialog().dismiss()

        // With the sign-in time reset and the token replaced, the silent sign-in ends in a logout:
        // the landing screen starts and user_token is removed.
        userPrefs().edit().putLong("prefsKeyLastSignInTime", 0).putString("user_token", "gone").commit()
        saveError(editor, "Username could not be found")
        await { shadowOf(editor).nextStartedActivity?.component?.className == LandingActivity::class.java.name }
        assertNull(userPrefs().getString("user_token", null))
    }

    @Test
    fun changedNetworkRetriesSilently() {
        val editor = openLoaded()
        // The active network is switched to ethernet after load, so a timeout is met with a silent
        // save retry and no offline dialog.
        @Suppress("DEPRECATION")
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_ETHERNET, 0, true, true))
        saveError(editor, "timeout")
        await { editor.web().lastEvaluatedJavascript == """AppBridge.project.call('save', {"autosave":false})""" }
        assertNull(editor.dOffline)
    }

    @Test
    fun saveFailureStoresTheDesignLocallyAndAsksSaveExitOrHelp() {
        val editor = openLoaded()
        // A change with version 3 and a design body precedes the failure, so the body is written
        // to designs/11.json and version 3 is stored under the _11 key.
        editor.page().postMessage("editor.page.changed", """{"page":1,"version":3,"design":{"elements":[1]}}""")
        saveError(editor, "500")
        await { editor.dOffline?.isShowing == true }
        val dialog = editor.dOffline as AlertDialog
        assertEquals("""{"elements":[1]}""", java.io.File(app.filesDir, "designs/11.json").readText())
        assertEquals(3L, usagePrefs.getLong("prefsKeyLatestVersionStoredForId_11", 0))
        assertTrue(editor.informDesignStoredLocally())
        assertTrue(editor.hasUnsavedChanges)
        // Exit and help are found by the tags on the dialog's negative and neutral buttons;
        // pressing exit finishes the editor and clears dOffline.
        assertEquals("editor.button.exit", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).tag)
        assertEquals("editor.button.help", dialog.getButton(AlertDialog.BUTTON_NEUTRAL).tag)
        assertTrue(editor.web().lastEvaluatedJavascript.startsWith("AppBridge.ui.call('status'"))
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(editor.isFinishing)
        assertNull(editor.dOffline)
    }

    @Test
    fun saveFailureWhileTheEditorClosesShowsNoDialog() {
        val editor = openLoaded()
        // Finishing first means the save failure still updates the page's status but opens no
        // dialog.
        editor.finish()
        saveError(editor, "500")
        await { editor.web().lastEvaluatedJavascript.startsWith("AppBridge.ui.call('status'") }
        assertNull(editor.dOffline)
    }

    @Test
    fun brokenLocalVersionOffersSupportWhichSendsTheFeedbackLog() {
        val editor = openLoaded()
        editor.page().postMessage("editor.page.changed", """{"version":-1}""")
        saveError(editor, "bad state")
        await { ShadowDialog.getLatestDialog()?.isShowing == true }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The positive button of the support dialog sends one feedback item with reason
        // saving_issue, page 11, the editor's error text and a log holding "states".
        await { server.feedback.isNotEmpty() }
        val sent = server.feedback.single()
        assertEquals("saving_issue", sent.getString("reason"))
        assertEquals(11, sent.getInt("page_id"))
        assertTrue(sent.getString("error").contains("Editor exception: bad state"))
        assertTrue(sent.getString("log").contains("states"))
    }

    @Test
    fun unsavedVersionIsRestoredOrDiscarded() {
        // A draft for page 11 with version 5 exists before opening, so the editor offers to
        // restore it.
        val draft = java.io.File(app.filesDir, "designs").apply { mkdirs() }.resolve("11.json")
        draft.writeText("""{"width":600,"name":"a\"b"}""")
        usagePrefs.edit().putLong("prefsKeyLatestVersionStoredForId_11", 5).commit()
        val editor = openLoaded()
        await { ShadowDialog.getLatestDialog()?.isShowing == true }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Restoring passes the draft as a JSON string literal, so its quotes are escaped again:
        // a\"b in the file becomes a\\\"b inside the call.
        assertEquals("""AppBridge.history.call('restore', "{\"width\":600,\"name\":\"a\\\"b\"}")""", editor.web().lastEvaluatedJavascript)
        // After restoring, the stored version is 1 and page 11 is in discardedPageIds.
        assertEquals(1L, usagePrefs.getLong("prefsKeyLatestVersionStoredForId_11", 0))
        assertTrue(11L in editor.discardedPageIds)

        // Only the version is stored again; the draft file is still there, so the second editor
        // offers it, and declining deletes the file, removes the prefs key and tells the page to
        // discard.
        usagePrefs.edit().putLong("prefsKeyLatestVersionStoredForId_11", 5).commit()
        val other = openLoaded()
        await { ShadowDialog.getLatestDialog()?.isShowing == true }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        await { !draft.exists() }
        assertFalse(usagePrefs.contains("prefsKeyLatestVersionStoredForId_11"))
        assertTrue(other.web().lastEvaluatedJavascript.startsWith("AppBridge.history.call('discard'"))
    }
}
