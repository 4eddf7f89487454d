/*
 * Checks, under Robolectric, how an open design editor handles picked photos, videos and SVGs, the
 * actions offered for selected elements, layers, colours and QR colours. Each test starts from the
 * same editor: a design is created on a local server, the activity is launched with it, and the
 * page is stubbed with a 1000 x 800 design holding a background and a group with one shape. Tests
 * speak for the page through the JavaScript bridge and the app event bus. They read the editor's
 * answers from the last script run in the web view, from events caught by the subscriber, and from
 * dialogs, toasts and started intents.
 */
package com.dorderio.app.activity.main

import android.app.AlertDialog as PlatformAlertDialog
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.graphics.Bitmap
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Spinner
import androidx.appcompat.app.AlertDialog
import androidx.test.core.app.ApplicationProvider
import com.dorderio.app.AppConfig
import com.dorderio.app.Dorderio
import com.dorderio.app.activity.MediaPickingFlow
import com.dorderio.app.fragments.create.MediaSourcePicker
import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.model.BusEvent
import com.dorderio.app.model.EditorElement
import com.dorderio.app.model.ElementAction
import com.dorderio.app.model.ElementActionType
import com.dorderio.app.model.Media
import com.dorderio.app.model.VideoProject
import com.dorderio.app.network.ApiImpl
import com.dorderio.app.network.ApiRequest
import com.dorderio.app.network.MethodType
import com.dorderio.app.network.VideoUploadService
import com.dorderio.app.network.execute
import com.dorderio.app.network.jsonObjectBody
import com.dorderio.app.network.useProduction
import com.dorderio.app.network.signInToServer
import com.dorderio.app.network.useServer
import com.dorderio.app.utilities.registerEvents
import com.dorderio.app.utilities.unregisterEvents
import com.dorderio.app.utilities.userPrefs
import com.dorderio.app.viewmodel.qrcode.QrViewModal
import com.dorderio.core.base.activityOrNull
import com.dorderio.core.base.defaultPrefs
import com.dorderio.dynamic.VideoEditorActivity
import com.dorderio.dynamic.VideoEditorActivityTest
import com.dorderio.server.AppServer
import java.io.File
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowToast

/** The editor's photos, videos, element actions, layers, colours and QR colours (part 2), from the open editor. */
@RunWith(RobolectricTestRunner::class)
class DesignEditorMediaTest {
    /**
     * The real application object, so its preferences, cache and files directories are the ones
     * the editor also uses.
     */
    private val app = ApplicationProvider.getApplicationContext<Dorderio>()
    /**
     * A fresh local server per test instance; close() shuts it down and switches the client back
     * to production.
     */
    private val server = AppServer()
    private val api = ApiImpl(app)
    /**
     * Bus events received since registration in openEditor(); tests search it by command, and one
     * test clears it to ignore earlier replies.
     */
    private val events = mutableListOf<BusEvent>()
    /**
     * Only reached through registerEvents, so the unused warning is suppressed. Each event is
     * appended on the main thread, which the tests drive by idling the looper.
     */
    private val subscriber = object { @Suppress("unused") fun onEventMainThread(e: BusEvent) { events += e } }
    /**
     * Kept so close() can destroy the activity it built.
     */
    private lateinit var controller: org.robolectric.android.controller.ActivityController<DesignEditorActivity>
    private lateinit var editor: DesignEditorActivity

    /**
     * Order matters here. Sign-in comes before the design request, and the page events follow the
     * web view's load. The subscriber is registered last, so events caused by this setup never
     * land in events.
     */
    @Before
    fun openEditor() {
        // The session must exist before the POST below, which is sent as the signed-in user.
        signInToServer(server)
        // The design is created on the server so the editor is handed a real id and body. The body
        // has one page, with id 11.
        val design = runBlocking {
            ApiRequest.request(api, "brand/companies/7/designs", method = MethodType.POST, params = JSONObject().put("title", "Poster")
                .put("pages", JSONArray().put(JSONObject().put("id", 11))))
        }.data as JSONObject
        // Marks the active network as validated, so the editor sees a working connection while the
        // test runs.
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        })
        // The editor gets both the design's id and its full JSON as extras.
        val intent = Intent(app, DesignEditorActivity::class.java).putExtra("argProjectId", design.getString("id")).putExtra("argProject", design.toString())
        // setup() drives the activity through create, start and resume.
        controller = Robolectric.buildActivity(DesignEditorActivity::class.java, intent).setup()
        editor = controller.get()
        // Waits until the editor has loaded its HTML into the web view, so the bridge interface
        // exists before page() looks it up.
        await { shadowOf(editor.webView!!).lastLoadDataWithBaseURL != null }
        page("editor.loaded", """{"version":0}""")
        // The restrictions asked for at load reach the page first, so later page calls are the last ones.
        await { editor.elementRestrictions.has("background") }
        // A 1000 x 800 design with a background "bg" and a group "g" holding shape "s1", both
        // filled #123456. The size sets the canvas that photos are fitted into, and the fill
        // becomes the design colour the QR pickers offer.
        page("editor.page.changed", JSONObject().put("page", 1).put("design", JSONObject().put("width", 1000).put("height", 800)
            .put("elements", JSONArray().put(JSONObject().put("id", "bg").put("type", "background").put("fill", "#123456"))
                .put(JSONObject().put("id", "g").put("type", "group").put("elements", JSONArray().put(JSONObject().put("id", "s1").put("type", "shape").put("fill", "#123456"))))))
            .toString())
        registerEvents(subscriber)
    }

    /**
     * Unregisters before destroying so the dead editor's events no longer reach this list. The
     * idle lets destruction callbacks run before the server goes away.
     */
    @After
    fun close() {
        unregisterEvents(subscriber)
        controller.destroy()
        shadowOf(Looper.getMainLooper()).idle()
        // Closing may fail if a test already stopped the server; that failure is ignored so
        // useProduction() still runs.
        runCatching { server.close() }
        useProduction()
    }

    /**
     * Polls up to times rounds, idling the main looper each round and sleeping 10 ms between
     * checks. The default of 500 gives about five seconds of sleep. A condition that never holds
     * ends in an AssertionError rather than a hang.
     */
    private fun await(times: Int = 500, condition: () -> Boolean) {
        repeat(times) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(10)
        }
        throw AssertionError("Timed out")
    }

    /**
     * Sends a message as the page would, through the object registered under "AndroidBridge". The
     * idle then lets the editor handle it before the next line runs.
     */
    private fun page(event: String, data: String) {
        (shadowOf(editor.webView!!).getJavascriptInterface("AndroidBridge") as DesignEditorActivity.PageBridge).postMessage(event, data)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Posts on the app bus, then idles so main-thread subscribers, the editor among them, have
     * handled the event.
     */
    private fun post(event: BusEvent) {
        event.post()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Only the most recent script is kept, so earlier calls are lost once another script runs; an
     * empty string stands in for none.
     */
    private fun js() = shadowOf(editor.webView!!).lastEvaluatedJavascript ?: ""

    /** The JSON argument of the page call `AppBridge.<module>.call('<method>', <json>)` last made. */
    private fun call(method: String): JSONObject {
        // Waits until the last script is this call, then parses the text after "call('method', "
        // minus the closing bracket. If any other script runs after the awaited one, the wait
        // times out.
        await { js().contains("call('$method'") }
        return JSONObject(js().substringAfter("call('$method', ").removeSuffix(")"))
    }

    /**
     * Writes a real PNG of the given size into the cache, so the editor can decode and read it;
     * 400 x 200 by default.
     */
    private fun photo(name: String, width: Int = 400, height: Int = 200) = File(app.cacheDir, name).apply {
        outputStream().use { Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /**
     * Tells the editor, as the page would, which elements are now selected, passing their JSON as
     * given.
     */
    private fun select(vararg elements: JSONObject) = page("editor.elements.selected", JSONObject().put("elements", JSONArray(elements.toList())).toString())

    /**
     * Collects every view of type cls in this view's tree depth first, including this view itself.
     * Used to find the spinner and buttons inside a dialog's decor view.
     */
    private fun <T : View> View.all(cls: Class<T>): List<T> =
        listOfNotNull(takeIf { cls.isInstance(it) }?.let(cls::cast)) + ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).all(cls) } } ?: emptyList())

    /** The last dialog of this editor (other tests' editors may still listen to the bus). */
    private fun latestDialog() = ShadowDialog.getShownDialogs().lastOrNull { it.context.activityOrNull() === editor }

    /**
     * Throws if this editor has shown no dialog yet, so call it only after one is known to be
     * open.
     */
    private fun latestDialogView() = latestDialog()!!.window!!.decorView

    /**
     * The 400 x 200 photo on the 1000 x 800 canvas comes back as 500 wide, placed at (250, 275).
     * This matches a 1.25 scale, the largest that keeps it within half the canvas both ways (500 /
     * 400 against 400 / 200). The scaled 500 x 250 is then centred: (1000 - 500) / 2 = 250 and
     * (800 - 250) / 2 = 275. Loading stays on until the page reports the same upload_id as added.
     */
    @Test
    fun pickedPhotoIsFittedIntoTheCanvasAndSentAsDataUntilThePageAddsIt() {
        post(BusEvent(AppConfig.cmdMediaSelected, Media(photo("p.png").path).apply { size.width = 400f; size.height = 200f }))
        val added = call("add_image")
        assertTrue(added.getJSONObject("image").getString("base_64").isNotEmpty())
        assertEquals(500.0, added.getJSONObject("size").getDouble("width"), 0.01)
        assertEquals(250.0, added.getJSONObject("position").getDouble("x"), 0.01)
        assertEquals(275.0, added.getJSONObject("position").getDouble("y"), 0.01)
        assertTrue(editor.isLoading.value)
        page("editor.image.added", JSONObject().put("upload_id", added.getString("upload_id")).toString())
        assertFalse(editor.isLoading.value)
    }

    @Test
    fun webPhotoGoesByUrlAndUnreadablePhotoFallsBackToItsThumbnailOrTheMissingFileToast() {
        // A web photo with an empty path and zero width is sent by its preload URL, and no loading
        // state is started for it.
        post(BusEvent(AppConfig.cmdMediaSelected, Media("").apply { type = Media.typeWeb; thumbUrl = "https://cdn.example/a.jpg"; size.width = 0f }))
        val byUrl = call("add_image")
        assertEquals("https://cdn.example/a.jpg", byUrl.getJSONObject("image").getString("preload"))
        // A zero size counts as 200 x 200, fitted into half the 800 high canvas.
        assertEquals(400.0, byUrl.getJSONObject("size").getDouble("height"), 0.01)
        assertFalse(editor.isLoading.value)

        // Clears the last script, so the next call("add_image") cannot match the add_image already
        // made above.
        editor.webView!!.evaluateJavascript("")
        // A file that does not exist but has a thumbnail URL is added by that URL instead.
        post(BusEvent(AppConfig.cmdMediaSelected, Media(File(app.cacheDir, "gone.png").path).apply { thumbUrl = "https://cdn.example/t.jpg" }))
        assertEquals("https://cdn.example/t.jpg", call("add_image").getJSONObject("image").getString("url"))

        // With neither a file nor a thumbnail, only the missing-file toast is left.
        post(BusEvent(AppConfig.cmdMediaSelected, Media(File(app.cacheDir, "gone.png").path)))
        await { ShadowToast.getTextOfLatestToast() == app.getString(com.fluer.app.R.string.the_selected_file_seems_to_be_missing) }
    }

    @Test
    fun photoReplacesTheSelectedImageKeepingItsBoxOrTheBackgroundAtTopLevel() {
        // The image selected on the page is the one to replace. The Media names it again through
        // willReplaceSvgId.
        select(JSONObject().put("id", "img1").put("type", "image"))
        post(BusEvent(AppConfig.cmdMediaSelected, Media(photo("r.png").path).apply { willReplaceSvgId = "img1" }))
        val image = call("replace_image")
        assertEquals("img1", image.getString("id"))
        assertTrue(image.getBoolean("keep_box_size"))
        assertTrue(image.getJSONObject("source").getString("base_64").isNotEmpty())
        assertTrue(editor.isLoading.value)
        // While replacing, the editor lists the image as relevant. Once the page confirms the
        // upload_id, the list on the page is emptied through the "replacing" call.
        assertEquals(listOf("img1"), editor.getRelevantImages())
        page("editor.image.added", JSONObject().put("upload_id", image.getString("upload_id")).toString())
        assertFalse(editor.isLoading.value)
        assertEquals("AppBridge.elements.call('replacing', [])", js())

        // The EDITOR_BACKGROUND flow replaces the background instead. That request carries base_64
        // at its top level and no keep_box_size.
        post(BusEvent(AppConfig.cmdMediaSelected, data = Media(photo("b.png").path), items = listOf(MediaPickingFlow.EDITOR_BACKGROUND)))
        val background = call("replace_image")
        assertEquals("background", background.getString("id"))
        assertTrue(background.getString("base_64").isNotEmpty())
        assertFalse(background.has("keep_box_size"))
    }

    /**
     * Turns on video projects through the config stored in the default preferences. commit()
     * writes synchronously, so the very next event already sees it.
     */
    private fun enableVideoProjects() =
        defaultPrefs().edit().putString(AppConfig.prefsConfig, """{"editor":{"features":{"video_projects":true}}}""").commit()

    /**
     * 200,000 bytes in a repeating pattern, enough for a file the upload compares byte for byte;
     * it is not a playable video.
     */
    private fun video(name: String) = File(app.cacheDir, name).apply { writeBytes(ByteArray(200_000) { it.toByte() }) }

    /**
     * Throws a ClassCastException if the editor's last dialog is not a platform AlertDialog.
     */
    private fun alert() = latestDialog() as PlatformAlertDialog

    /** Runs the upload the editor started and waits until the editor has its answer; the brand kit's videos at [path] then. */
    private fun upload(intent: Intent, path: String = "brand/users/assets/videos"): JSONArray {
        // Notifications are checked twice. One shows while the service runs if argShowProgress is
        // set, and none remain once it has stopped itself.
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        // Starts the service by hand with the editor's intent, since Robolectric only records
        // started services and never runs them.
        val service = Robolectric.buildService(VideoUploadService::class.java, intent).create().startCommand(0, 1).get()
        assertEquals(intent.getBooleanExtra("argShowProgress", false), notifications.allNotifications.isNotEmpty())
        await { shadowOf(service).isStoppedBySelf }
        // Lets the editor handle what the service posted before the brand kit list is fetched from
        // the server.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(notifications.allNotifications.isEmpty())
        return runBlocking { ApiRequest.request(api, path) }.data as JSONArray
    }

    /**
     * Counts saved project JSON files; it throws a NullPointerException if the videoProjects
     * directory has never been created.
     */
    private fun projectCount() = File(app.filesDir, "videoProjects").listFiles { f -> f.name.endsWith(".json") }!!.size

    /**
     * The first dialog's positive button makes a project whose single part holds a copy of the
     * picked file, and opens it in the video editor. The negative button on a second pick uploads
     * the file instead, with a "_source.mp4" item and progress shown.
     */
    @Test
    fun pickedVideoBecomesAVideoProjectToEditInTheVideoEditorOrAdd() {
        enableVideoProjects()
        val source = video("v.mp4")
        post(BusEvent(AppConfig.cmdMediaSelected, Media(source.path).apply { isVideo = true }))
        await { (latestDialog() as? PlatformAlertDialog)?.isShowing == true }
        alert().getButton(PlatformAlertDialog.BUTTON_POSITIVE).performClick().also { shadowOf(Looper.getMainLooper()).idle() }
        val started = shadowOf(editor).nextStartedActivity
        assertEquals("com.dorderio.dynamic.VideoEditorActivity", started.component!!.className)
        val id = started.getStringExtra("argProjectId")!!
        assertEquals(BrandKitContext.EDITOR_USER_ASSETS.ordinal, started.getIntExtra("argBrandKitContext", -1))
        val kept = com.dorderio.core.base.gson.fromJson(com.dorderio.app.model.VideoProject.file(app, id).readText(), com.dorderio.app.model.VideoProject::class.java)
        assertTrue(File(kept.parts().single().source).readBytes().contentEquals(source.readBytes()))
        assertEquals(null, editor.progressDialog)

        post(BusEvent(AppConfig.cmdMediaSelected, Media(source.path).apply { isVideo = true }))
        // Also waits until no service start is pending, so the one taken after the click is the
        // upload it caused.
        await { (latestDialog() as? PlatformAlertDialog)?.isShowing == true && shadowOf(editor).peekNextStartedService() == null }
        alert().getButton(PlatformAlertDialog.BUTTON_NEGATIVE).performClick().also { shadowOf(Looper.getMainLooper()).idle() }
        val upload = shadowOf(editor).nextStartedService
        assertEquals(VideoUploadService::class.java.name, upload.component!!.className)
        assertTrue(upload.getStringExtra("item")!!.endsWith("_source.mp4"))
        assertTrue(upload.getBooleanExtra("argShowProgress", false))

        // The video goes into the user's brand kit and onto the page as it is, not into another project.
        val projects = projectCount()
        // upload() returns the user's brand kit videos. The first is the new asset, whose stored
        // bytes on the server match the source file.
        val asset = upload(upload).getJSONObject(0)
        assertTrue(server.uploaded(asset.getString("url"))!!.contentEquals(source.readBytes()))
        assertEquals(asset.getString("url"), call("add_video").getString("url"))
        assertEquals(projects, projectCount())
    }

    /**
     * Exporting from the video editor writes the project's ".mp4" next to its ".json". The editor
     * is then handed an upload of that file, to be put into the design once it is in the user's
     * brand kit.
     */
    @Test
    fun videoEditedFromTheEditorIsExportedToTheUploadServiceForTheDesign() {
        enableVideoProjects()
        post(BusEvent(AppConfig.cmdMediaSelected, Media(VideoEditorActivityTest.clip.path).apply { isVideo = true }))
        await { (latestDialog() as? PlatformAlertDialog)?.isShowing == true }
        alert().getButton(PlatformAlertDialog.BUTTON_POSITIVE).performClick().also { shadowOf(Looper.getMainLooper()).idle() }
        val started = shadowOf(editor).nextStartedActivity
        // The intent the design editor started is replayed into a real video editor, since
        // Robolectric does not launch it.
        val videoEditor = Robolectric.buildActivity(VideoEditorActivity::class.java, started).setup()
        videoEditor.get().findViewById<View>(com.fluer.app.R.id.bExport).performClick()
        // Export may take longer than other steps, so this wait allows 3000 rounds.
        await(3000) { shadowOf(editor).peekNextStartedService() != null }
        val upload = shadowOf(editor).nextStartedService
        assertEquals(VideoUploadService::class.java.name, upload.component!!.className)
        val output = File(VideoProject.file(app, started.getStringExtra("argProjectId")!!).path.removeSuffix(".json") + ".mp4")
        assertEquals(Uri.fromFile(output).toString(), upload.getStringExtra("item"))
        assertTrue(output.length() > 0)
        assertTrue(upload.getBooleanExtra("argUseInEditorAfterUploadToBrandKit", false))
        assertEquals(BrandKitContext.EDITOR_USER_ASSETS.ordinal, upload.getIntExtra("argBrandKitContext", -1))
        // Destroyed here, because close() only destroys the design editor.
        videoEditor.destroy()
    }

    /**
     * A user of company 7 with asset rights first gets a list of brand kits. Picking row 1 and
     * confirming leads to the usual edit-or-add dialog, whose positive button opens the video
     * editor for the company's kit. That choice is then what BrandKitContext.preferred() returns.
     */
    @Test
    fun companyUserWithAssetRightsChoosesTheBrandKitOfTheVideo() {
        enableVideoProjects()
        // Stores a user with a company and assets_manage, which is what brings up the brand kit
        // list.
        userPrefs().edit().putString("prefsKeyUser", """{"company":{"id":7},"permissions":{"assets_manage":true}}""").commit()
        post(BusEvent(AppConfig.cmdMediaSelected, data = Media(video("c.mp4").path), items = listOf(MediaPickingFlow.EDITOR_VIDEO)))
        await { (latestDialog() as? PlatformAlertDialog)?.listView != null }
        alert().listView.performItemClick(null, 1, 1)
        alert().getButton(PlatformAlertDialog.BUTTON_POSITIVE).performClick().also { shadowOf(Looper.getMainLooper()).idle() }
        await { alert().listView == null }
        alert().getButton(PlatformAlertDialog.BUTTON_POSITIVE).performClick().also { shadowOf(Looper.getMainLooper()).idle() }
        assertEquals(BrandKitContext.COMPANY_ASSETS.ordinal, shadowOf(editor).nextStartedActivity.getIntExtra("argBrandKitContext", -1))
        assertEquals(BrandKitContext.COMPANY_ASSETS, BrandKitContext.preferred())

        // "Add video" uploads it into the company's brand kit, from where it goes onto the page.
        post(BusEvent(AppConfig.cmdMediaSelected, data = Media(video("d.mp4").path), items = listOf(MediaPickingFlow.EDITOR_VIDEO)))
        await { (latestDialog() as? PlatformAlertDialog)?.listView != null }
        alert().getButton(PlatformAlertDialog.BUTTON_POSITIVE).performClick().also { shadowOf(Looper.getMainLooper()).idle() }
        await { alert().listView == null }
        alert().getButton(PlatformAlertDialog.BUTTON_NEGATIVE).performClick().also { shadowOf(Looper.getMainLooper()).idle() }
        val intent = shadowOf(editor).nextStartedService
        assertEquals(BrandKitContext.COMPANY_ASSETS.ordinal, intent.getIntExtra("argBrandKitContext", -1))
        val kept = upload(intent, "brand/companies/7/assets/videos").getJSONObject(0)
        assertEquals(kept.getString("url"), call("add_video").getString("url"))
        assertEquals(0, (runBlocking { ApiRequest.request(api, "brand/users/assets/videos") }.data as JSONArray).length())
    }

    @Test
    fun videoForTheSelectedYouTubeElementIsUploadedAndReplacesIt() {
        enableVideoProjects()
        // Registers the package so the editor sees the app as installed.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.google.android.youtube" })
        select(JSONObject().put("id", "y").put("type", "youtube").put("source", JSONObject().put("url", "dQw4w9WgXcQ")))
        post(BusEvent(AppConfig.cmdMediaSelected, Media(video("y.mp4").path).apply { isVideo = true }))
        await { (latestDialog() as? PlatformAlertDialog)?.isShowing == true }
        alert().getButton(PlatformAlertDialog.BUTTON_NEGATIVE).performClick().also { shadowOf(Looper.getMainLooper()).idle() }
        val intent = shadowOf(editor).nextStartedService
        assertTrue(intent.getBooleanExtra("argYouTube", false))
        val kept = upload(intent).getJSONObject(0)
        assertEquals(kept.getString("url"), call("replace_youtube").getString("url"))
    }

    @Test
    fun videoErrorsMissingFileFailedDownloadAndProjectsOff() {
        // An empty path fails before anything async, so the toast is checked without waiting.
        post(BusEvent(AppConfig.cmdMediaSelected, data = Media(""), items = listOf(MediaPickingFlow.EDITOR_VIDEO)))
        assertEquals(app.getString(com.fluer.app.R.string.the_selected_file_seems_to_be_missing), ShadowToast.getTextOfLatestToast())

        enableVideoProjects()
        ShadowToast.reset()
        // The server has no such file, so the download fails and the same missing-file toast
        // appears.
        post(BusEvent(AppConfig.cmdMediaSelected, data = Media(server.baseUrl + "videos/none.mp4"), items = listOf(MediaPickingFlow.EDITOR_VIDEO)))
        await { ShadowToast.getTextOfLatestToast() == app.getString(com.fluer.app.R.string.the_selected_file_seems_to_be_missing) }

        // Without video projects a video is uploaded as it is; a GIF is left to the app that makes GIFs.
        defaultPrefs().edit().remove(AppConfig.prefsConfig).commit()
        post(BusEvent(AppConfig.cmdMediaSelected, data = Media(video("u.mp4").path), items = listOf(MediaPickingFlow.EDITOR_VIDEO)))
        await { shadowOf(editor).peekNextStartedService() != null }
        val unsent = shadowOf(editor).nextStartedService
        assertTrue(unsent.getBooleanExtra("argVideoAssemblySkipped", false))
        // A file gone before its upload leaves the brand kit as it was and tells the editor's message.
        File(app.cacheDir, "u.mp4").delete()
        assertEquals(0, upload(unsent).length())
        await { ShadowToast.getTextOfLatestToast() == app.getString(com.fluer.app.R.string.video_processing_failed) }
        post(BusEvent(AppConfig.cmdMediaSelected, data = Media(video("g.gif").path), items = listOf(MediaPickingFlow.EDITOR_VIDEO)))
        await { (latestDialog() as? PlatformAlertDialog)?.isShowing == true }
        alert().getButton(PlatformAlertDialog.BUTTON_POSITIVE).performClick().also { shadowOf(Looper.getMainLooper()).idle() }
        assertEquals("https://play.google.com/store/apps/details?id=com.dorderio.app&referrer=utm_source%3DGIF%20editing",
            shadowOf(editor).nextStartedActivity.dataString)
    }

    @Test
    fun newSourceUrlOffersBackgroundRemovalWithAThumbnail() {
        select(JSONObject().put("id", "img1").put("type", "image").put("source", JSONObject().put("url", "content://photo")))
        assertEquals(listOf(ElementActionType.Align), editor.items!!.map { it.type })
        page("editor.element.updated", JSONObject().put("id", "img1").put("params", JSONObject().put("source", JSONObject().put("url", "https://cdn.example/u/a.png"))).toString())
        await { events.any { it.command == AppConfig.cmdShowElementActions && it.items!!.any { a -> (a as ElementAction).type == ElementActionType.RemoveBackground } } }
        assertEquals("https://cdn.example/u/thumb/a.png", editor.elements!!.single().thumbUrl)

        // The background's new image brings the removal too; a source that is no web URL takes it away.
        select(JSONObject().put("id", "bg").put("type", "background"))
        // For the background the new URL comes as params.url, not inside source.
        page("editor.element.updated", JSONObject().put("id", "bg").put("params", JSONObject().put("url", "https://cdn.example/bg.png")).toString())
        await { editor.items!!.any { it.type == ElementActionType.RemoveBackground } }
        page("editor.element.updated", JSONObject().put("id", "bg").put("params", JSONObject().put("source", JSONObject().put("url", "file:///bg.png"))).toString())
        await { editor.items!!.isEmpty() }
    }

    /**
     * The YouTube action opens the watch URL built from the element's source id; no app package is
     * installed in this test.
     */
    @Test
    fun youTubeElementOpensItsVideoOnTheWebWithoutTheApp() {
        select(JSONObject().put("id", "y").put("type", "youtube").put("source", JSONObject().put("url", "dQw4w9WgXcQ")))
        post(BusEvent(AppConfig.cmdExecuteElementAction, editor.items!!.single { it.type == ElementActionType.YouTube }))
        await { shadowOf(editor).peekNextStartedActivity() != null }
        assertEquals("https://www.youtube.com/watch?v=dQw4w9WgXcQ", shadowOf(editor).nextStartedActivity.dataString)
    }

    @Test
    fun strokeDashSpinnerSetsThePatternOfEachShape() {
        // The dash spinner's positions map to stroke patterns. Position 3 sends '4 4' and position
        // 1 sends null, which clears the dash.
        select(JSONObject().put("id", "s1").put("type", "shape"))
        post(BusEvent(AppConfig.cmdExecuteElementAction, editor.items!!.single { it.type == ElementActionType.StrokeDash }))
        val spinner = latestDialogView().all(Spinner::class.java).single()
        spinner.onItemSelectedListener!!.onItemSelected(spinner, null, 3, 3)
        assertEquals("AppBridge.elements.call('update', \"s1\", {'stroke': {'dasharray': '4 4' } })", js())
        spinner.onItemSelectedListener!!.onItemSelected(spinner, null, 1, 1)
        assertEquals("AppBridge.elements.call('update', \"s1\", {'stroke': {'dasharray': null } })", js())
    }

    @Test
    fun alignmentAlignsToThePageThenToTheChosenReference() {
        // Alignment starts relative to the page. Choosing spinner position 1 switches to the
        // selection and repeats the last alignment, left, for the selected ids.
        select(JSONObject().put("id", "s1").put("type", "shape"))
        post(BusEvent(AppConfig.cmdExecuteElementAction, editor.items!!.single { it.type == ElementActionType.Align }))
        val view = latestDialogView()
        val spinner = view.all(Spinner::class.java).single()
        view.all(Button::class.java).single { it.text.toString() == "left" }.performClick().also { shadowOf(Looper.getMainLooper()).idle() }
        assertEquals("page", call("align").getString("relative_to"))
        spinner.onItemSelectedListener!!.onItemSelected(spinner, null, 1, 1)
        val aligned = call("align")
        assertEquals("selection", aligned.getString("relative_to"))
        assertEquals("left", aligned.getString("alignment"))
        assertEquals("s1", aligned.getJSONArray("ids").getString(0))
    }

    @Test
    fun layersFollowTheDesignWithGroupsNested() {
        post(BusEvent(AppConfig.cmdRequestLayers))
        await { events.any { it.command == AppConfig.cmdShowLayers && it.items!!.isNotEmpty() } }
        val layers = events.first { it.command == AppConfig.cmdShowLayers && it.items!!.isNotEmpty() }.items!!.map { it as EditorElement }
        assertEquals(listOf("bg" to 0, "g" to 0, "s1" to 1), layers.map { it.id to it.depth })
        assertEquals("g", layers[2].parentId)

        post(BusEvent(AppConfig.cmdReloadLayer, "g"))
        await { events.any { it.command == AppConfig.cmdAddLayers && it.items!!.isNotEmpty() } }
        assertEquals(listOf("g", "s1"), events.first { it.command == AppConfig.cmdAddLayers && it.items!!.isNotEmpty() }.items!!.map { (it as EditorElement).id })
        // A layer that is not in the design comes back empty.
        events.clear()
        // Earlier replies were cleared, so only answers to this request are checked.
        post(BusEvent(AppConfig.cmdReloadLayer, "none"))
        await { events.any { it.command == AppConfig.cmdAddLayers } }
        assertTrue(events.filter { it.command == AppConfig.cmdAddLayers }.all { it.items!!.isEmpty() })
    }

    @Test
    fun colourPanelGetsTheGivenColoursEvenWhenThePageCannotBeSampled() {
        // Robolectric's web view is never measured (0 x 0), so no bitmap can be made of it: the panel
        // still gets the given colours, without sampled ones.
        post(BusEvent(AppConfig.cmdRequestColors, items = listOf(Color.RED, Color.BLUE)))
        await { events.any { it.command == AppConfig.cmdShowColors } }
        val shown = events.first { it.command == AppConfig.cmdShowColors }
        assertEquals(listOf(Color.RED, Color.BLUE), shown.items)
        assertEquals(null, shown.extraItems)
    }

    @Test
    fun qrPickersSetTheCodeAndBackgroundColours() {
        editor.qrViewModel.showModal(QrViewModal.CodeColorPicker)
        await { (latestDialog() as? AlertDialog)?.isShowing == true }
        val picker = latestDialog() as AlertDialog
        // The current colour (black, none set yet), then the design's.
        assertEquals("#123456", (picker.listView.adapter.getItem(1) as CharSequence).toString())
        picker.listView.performItemClick(null, 1, 1)
        assertEquals(0xFF123456.toInt(), editor.qrViewModel.codeColor)
        assertTrue(editor.qrMenuVisible.value && editor.qrColorsVisible.value)

        editor.qrViewModel.showModal(QrViewModal.BackgroundColorPicker)
        // Waits for a new dialog, since the code picker may still be the last one shown.
        await { latestDialog() !== picker }
        val background = latestDialog() as AlertDialog
        assertEquals("#FFFFFF", (background.listView.adapter.getItem(0) as CharSequence).toString())
        background.listView.performItemClick(null, 2, 2)
        assertEquals(Color.BLACK, editor.qrViewModel.backgroundColor)
        assertEquals("""{"color":"#123456","background":"#000000"}""", call("qr_colors").toString())
    }

    @Test
    fun pageAskingForMediaOpensTheSourcePickerWhoseSvgGoesIntoThePage() {
        page("editor.media.requested", """{"flow":"EDITOR_PHOTO"}""")
        // Waits until the fragment's view exists, since importSvg is only called after the picker
        // is on screen.
        await { editor.pullOutFragment is MediaSourcePicker && editor.pullOutFragment!!.view != null }
        val svg = File(app.cacheDir, "logo.svg").apply {
            writeText("""<svg xmlns="http://www.w3.org/2000/svg" width="10" height="10"><rect width="10" height="10"/></svg>""")
        }
        (editor.pullOutFragment as MediaSourcePicker).importSvg(svg)
        val image = call("add_image").getJSONObject("image")
        assertEquals("svg", image.getString("extension"))
        // Flag 0 is Base64.DEFAULT.
        assertEquals(svg.readText(), String(android.util.Base64.decode(image.getString("base_64"), 0)))
    }
}
