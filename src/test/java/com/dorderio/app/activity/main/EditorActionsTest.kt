/*
 * Drives the design editor under Robolectric against a local AppServer. Each test feeds the editor
 * bridge messages the way its web page would, then checks the JavaScript it evaluates, the
 * activities and services it starts, and the notifications it posts. Before every test the client
 * signs in and the active network is marked as validated; after it, the server is closed and the
 * client is switched back to production. The helpers run in a fixed order: createDesign stores a
 * design on the server, open starts the editor with it and waits for the page load, and post and
 * act hand messages to the AndroidBridge interface. Work that finishes off the main thread is
 * waited for with await, which idles the main looper between short sleeps.
 */
package com.dorderio.app.activity.main

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.NetworkCapabilities
import android.os.Looper
import android.util.Base64
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.test.core.app.ApplicationProvider
import com.dorderio.app.AppConfig
import com.dorderio.app.Dorderio
import com.dorderio.app.RedirectActivity
import com.dorderio.app.activity.ResizeActivity
import com.dorderio.app.model.BusEvent
import com.dorderio.app.model.ExportFlow
import com.dorderio.app.network.ApiImpl
import com.dorderio.app.network.ApiRequest
import com.dorderio.app.network.DownloadProjectService
import com.dorderio.app.network.FileNotificationService
import com.dorderio.app.network.MethodType
import com.dorderio.app.network.NotificationService
import com.dorderio.app.network.execute
import com.dorderio.app.network.jsonObjectBody
import com.dorderio.app.network.useProduction
import com.dorderio.app.network.signInToServer
import com.dorderio.app.network.useServer
import com.dorderio.app.ui.compose.editor.EditorBottomBarAction
import com.dorderio.app.utilities.ExportFormat
import com.dorderio.app.utilities.RedirectTarget
import com.dorderio.app.utilities.userPrefs
import com.dorderio.server.AppServer
import java.io.ByteArrayOutputStream
import java.io.Closeable
import java.io.File
import java.io.FileOutputStream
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
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The editor's actions once the design is saved, its downloads and notifications, and its canvas preview. */
@RunWith(RobolectricTestRunner::class)
class EditorActionsTest {
    private val app = ApplicationProvider.getApplicationContext<Dorderio>()
    /**
     * JUnit builds a new test instance for each test method, so each test gets its own server, and
     * stop closes it.
     */
    private val server = AppServer()
    private val api = ApiImpl(app)
    /**
     * Tests look up notifications through this manager's shadow by id, either the editor's
     * hashCode or NotificationService.notificationId of a file name.
     */
    private val nm = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    /**
     * Holds the controller of the editor that open created last, so a test can destroy that
     * activity and check what it cancels.
     */
    private lateinit var controller: org.robolectric.android.controller.ActivityController<DesignEditorActivity>

    @Before
    fun signIn() {
        signInToServer(server)
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as android.net.ConnectivityManager
        // Gives the active network the validated capability, so the app sees a validated
        // connection during the test.
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        })
    }

    @After
    fun stop() {
        // runCatching keeps a failing close from hiding the test's own result, and the production
        // switch after it still runs.
        runCatching { server.close() }
        useProduction()
    }

    /**
     * Posts a design titled Poster with a fixed preview URL and one page object per page, with ids
     * starting at 11 because each id is 10 + n for n in 1..pages; pages = 3 gives ids 11, 12 and
     * 13. Later tests rely on these ids: the reorder list 12, 11 and the preview file page_11.jpg.
     * extra lets a test add fields before the request is sent, and the server's returned data is
     * the design.
     */
    private fun createDesign(pages: Int = 1, extra: JSONObject.() -> Unit = {}) = runBlocking {
        ApiRequest.request(api, "brand/companies/7/designs", method = MethodType.POST, params = JSONObject().put("title", "Poster")
            .put("url", "https://example.com/poster.png")
            .put("pages", JSONArray((1..pages).map { JSONObject().put("id", 10 + it) })).apply(extra))
    }.data as JSONObject

    /**
     * Polls up to 3000 times, idling the main looper before each check so that callbacks posted by
     * background work have run, then sleeping 10 ms. That allows about 30 s of real waiting before
     * the test fails.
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
     * Passes the design's id and its full JSON as extras, and setup takes the activity through
     * create, start and resume. The first wait ends once the web view has loaded its page data.
     * When loaded is true, the method sends editor.loaded with version 0 and waits for the
     * restrictions call or the print_buttons call, which show the load message was handled. With
     * loaded false, that message is never sent.
     */
    private fun open(design: JSONObject, loaded: Boolean = true): DesignEditorActivity {
        val intent = Intent(app, DesignEditorActivity::class.java).putExtra("argProjectId", design.getString("id")).putExtra("argProject", design.toString())
        controller = Robolectric.buildActivity(DesignEditorActivity::class.java, intent).setup()
        val editor = controller.get()
        await { shadowOf(editor.webView!!).lastLoadDataWithBaseURL != null }
        if (loaded) {
            editor.post("editor.loaded", """{"version":0}""")
            await { editor.lastJs() == "AppBridge.editor.call('restrictions', [])" || editor.lastJs()?.contains("print_buttons") == true }
        }
        return editor
    }

    /**
     * Calls postMessage on the object registered under AndroidBridge, as the page's script would,
     * then drains the main looper so the handling is finished when this returns.
     */
    private fun DesignEditorActivity.post(event: String, data: String) {
        (shadowOf(webView!!).getJavascriptInterface("AndroidBridge") as DesignEditorActivity.PageBridge).postMessage(event, data)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Wraps an action name, plus any extra fields, in an editor.action message.
     */
    private fun DesignEditorActivity.act(action: String, extra: JSONObject.() -> Unit = {}) =
        post("editor.action", JSONObject().put("action", action).apply(extra).toString())

    /**
     * Only the most recent evaluated script is kept, so assertions on this value see the last call
     * and nothing before it.
     */
    private fun DesignEditorActivity.lastJs() = shadowOf(webView!!).lastEvaluatedJavascript

    /**
     * Each call consumes the intent it returns, so a second call gives the activity started after
     * it, or null.
     */
    private fun DesignEditorActivity.started(): Intent? = shadowOf(this).nextStartedActivity

    @Test
    fun downloadWaitsForTheSaveThenOpensTheExportScreen() {
        val editor = open(createDesign())
        editor.post("editor.page.changed", """{"page":1,"version":2}""")
        editor.act("DOWNLOAD")
        assertEquals("""AppBridge.project.call('save', {"autosave":false})""", editor.lastJs())
        assertNull(editor.started())

        editor.post("editor.page.saved", "{}")
        await { shadowOf(editor).peekNextStartedActivityForResult() != null }
        val export = shadowOf(editor).nextStartedActivityForResult
        assertEquals(ExportActivity::class.java.name, export.intent.component!!.className)
        // The request code under which the editor is expected to start the export screen.
        assertEquals(9001, export.requestCode)
        assertEquals(ExportFlow.DOWNLOAD.ordinal, export.intent.getIntExtra("argExportFlow", -1))
        // The export screen gets the design's url as its preview.
        assertEquals("https://example.com/poster.png", export.intent.getStringExtra("argPreviewUrl"))
    }

    @Test
    fun smallPdfOfTheDesignIsExportedAsAShrunkPdf() {
        val editor = open(createDesign())
        editor.act("DOWNLOAD")
        await { shadowOf(editor).peekNextStartedActivityForResult() != null }
        // The export screen is built from the intent the editor started, and the button tagged
        // with the format's name is clicked.
        val export = Robolectric.buildActivity(ExportActivity::class.java, shadowOf(editor).nextStartedActivityForResult.intent).setup().get()
        export.findViewById<android.view.View>(android.R.id.content).findViewWithTag<android.widget.Button>(ExportFormat.SMALL_PDF.name).performClick()
        await { export.supportFragmentManager.fragments.any { it is DialogFragment } }
        // Empties the queue of services started so far, so the next service checked is the one
        // started after the dialog is confirmed.
        while (shadowOf(app).nextStartedService != null) Unit
        (export.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().single().dialog as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        await { shadowOf(app).peekNextStartedService() != null }
        val download = shadowOf(app).nextStartedService
        assertEquals(DownloadProjectService::class.java.name, download.component!!.className)
        assertEquals("PDF", download.getStringExtra(DownloadProjectService.EXTRA_FORMAT))
        // The small PDF choice is expected to reach the download service as the PDF format with
        // the shrink flag set.
        assertTrue(download.getBooleanExtra(DownloadProjectService.EXTRA_SHRINK, false))
    }

    @Test
    fun failedSaveRunsNoAction() {
        val editor = open(createDesign())
        editor.post("editor.page.changed", """{"page":1,"version":2}""")
        editor.act("VIEW")
        editor.post("editor.page.saving.error", """{"message":"boom"}""")
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(editor.started())
    }

    @Test
    fun printableCheckOnLoadShowsPrintButtonsAndPrintOpensThePrintOrder() {
        val editor = open(createDesign { put("is_printable", true) })
        await { editor.lastJs() == "AppBridge.ui.call('print_buttons', true)" }
        editor.act("PRINT")
        await { shadowOf(editor).peekNextStartedActivityForResult() != null }
        val order = shadowOf(editor).nextStartedActivityForResult
        assertEquals(OrderPrintActivity::class.java.name, order.intent.component!!.className)
        assertEquals(9002, order.requestCode)
        assertEquals(listOf(0), order.intent.getIntArrayExtra("argPrintPages")!!.toList())
    }

    @Test
    fun printOfUncheckedDesignAsksTheServerThenExportsWhenNotPrintable() {
        val design = createDesign()
        runBlocking { ApiRequest.request(api, "brand/companies/7/designs/${design.getString("id")}", method = MethodType.PATCH, params = JSONObject().put("is_printable", false)) }
        val editor = open(design, loaded = false)
        assertNull(editor.project!!.isPrintable)
        editor.act("PRINT")
        await { shadowOf(editor).peekNextStartedActivityForResult() != null }
        assertEquals(false, editor.project!!.isPrintable)
        val export = shadowOf(editor).nextStartedActivityForResult
        assertEquals(ExportActivity::class.java.name, export.intent.component!!.className)
        assertEquals(ExportFlow.PRINT.ordinal, export.intent.getIntExtra("argExportFlow", -1))
        assertFalse(editor.progressDialog?.isShowing == true)
    }

    @Test
    fun orderPrintRunsTwoSecondsLaterOnlyWithATarget() {
        val editor = open(createDesign(pages = 3))
        editor.act("ORDER_PRINT") { put("print_pages", JSONArray(listOf(0, 2))) }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertNull(shadowOf(editor).peekNextStartedActivityForResult())

        editor.act("ORDER_PRINT") { put("print_target", "poster").put("print_pages", JSONArray(listOf(0, 2))) }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900))
        assertNull(shadowOf(editor).peekNextStartedActivityForResult())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        val order = shadowOf(editor).nextStartedActivityForResult
        assertEquals(listOf(0, 2), order.intent.getIntArrayExtra("argPrintPages")!!.toList())
        assertNull(editor.printPages)
    }

    @Test
    fun scheduleStartsWithTheOnlyPageOrThePagePicked() {
        val single = open(createDesign())
        single.act("SCHEDULE")
        await { shadowOf(single).peekNextStartedActivity() != null }
        val direct = single.started()!!
        assertEquals(SchedulePostActivity::class.java.name, direct.component!!.className)
        assertEquals(0, direct.getIntExtra("index", -1))

        val multi = open(createDesign(pages = 3))
        multi.act("SCHEDULE")
        await { multi.supportFragmentManager.fragments.any { it is DialogFragment } }
        val picker = multi.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().single().dialog as AlertDialog
        shadowOf(picker.listView).performItemClick(1)
        await { shadowOf(multi).peekNextStartedActivity() != null }
        val picked = multi.started()!!
        assertEquals(SchedulePostActivity::class.java.name, picked.component!!.className)
        assertEquals(1, picked.getIntExtra("index", -1))
        assertEquals(1, Robolectric.buildActivity(SchedulePostActivity::class.java, picked).setup().get().title.count { it == ':' })
    }

    @Test
    fun pagesOpensThePageOrderPullOutWithTheRestrictedTemplate() {
        val editor = open(createDesign(pages = 2) { put("restricted_template", JSONObject().put("locked", true)) })
        editor.act("PAGES")
        await { editor.pullOutPanel.isOpen }
        val args = editor.supportFragmentManager.fragments.single { it.arguments?.containsKey("argProject") == true }.requireArguments()
        assertEquals("""{"locked":true}""", args.getString("argRestrictedTemplate"))
        assertEquals(1, args.getInt("argEditorCurrentPage"))
        assertEquals(EditorBottomBarAction.PAGES, editor.bottomBarAction.value)
    }

    @Test
    fun resizeViewAndProofOpenTheirScreensOrAskThePage() {
        val editor = open(createDesign { put("proof", JSONObject().put("id", 4)) })
        editor.act("RESIZE")
        await { shadowOf(editor).peekNextStartedActivity() != null }
        val resize = editor.started()!!
        assertEquals(ResizeActivity::class.java.name, resize.component!!.className)
        assertEquals(1, resize.getIntExtra("argEditorCurrentPage", 0))
        editor.act("VIEW")
        await { shadowOf(editor).peekNextStartedActivity() != null }
        val view = editor.started()!!
        assertEquals(ViewerActivity::class.java.name, view.component!!.className)
        assertTrue(view.getBooleanExtra("argEditing", false))

        editor.act("CHECK_PROOF_FINAL")
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(editor.lastJs().startsWith("AppBridge.proof"))
        editor.act("CHECK_PROOF")
        await { editor.lastJs() == """AppBridge.proof.call('check', {"id":4})""" }
    }

    @Test
    fun pageOrderWaitsForTheSaveWithThePagesLocked() {
        val editor = open(createDesign(pages = 2))
        editor.post("editor.page.changed", """{"page":1,"version":2}""")
        BusEvent(AppConfig.cmdUpdateProjectInEditor, JSONArray(listOf(12, 11))).post()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("""AppBridge.project.call('save', {"autosave":false})""", editor.lastJs())
        assertEquals(2, editor.pagesLock.size)

        editor.post("editor.page.saved", "{}")
        await { editor.lastJs() == "AppBridge.pages.call('lock', [])" }
        assertNull(editor.pendingEvent)
        assertTrue(editor.pagesSnapshot.isEmpty())
    }

    @Test
    fun shareOfARestrictedFormatGoesToWattpadWhenInstalledElseToExport() {
        shadowOf(app.packageManager).installPackage(android.content.pm.PackageInfo().apply { packageName = "wp.wattpad" })
        val editor = open(createDesign { put("is_format_restricted", true) })
        editor.act("SHARE")
        await { shadowOf(editor).peekNextStartedActivity() != null }
        val share = editor.started()!!
        assertEquals(Intent.ACTION_VIEW, share.action)
        assertEquals("wp.wattpad", share.`package`)
        assertEquals("https://example.com/poster.png", share.dataString)

        val other = open(createDesign())
        other.act("SHARE")
        await { shadowOf(other).peekNextStartedActivityForResult() != null }
        assertEquals(ExportActivity::class.java.name, shadowOf(other).nextStartedActivityForResult.intent.component!!.className)
    }

    /**
     * Asks the server to create a jpg export of the design and returns its URL. The download test
     * later finds "format":"jpg" in the file fetched from that URL.
     */
    private fun exportUrl(design: JSONObject) = (runBlocking {
        ApiRequest.request(api, "brand/designs/${design.getString("id")}/exports", method = MethodType.POST, params = JSONObject().put("format", "jpg"))
    }.data as JSONObject).getString("url")

    /** Runs the download service the editor started last. */
    private fun runStartedDownload(): Intent {
        val intent = shadowOf(app).nextStartedService!!
        assertEquals(FileNotificationService::class.java.name, intent.component!!.className)
        // Robolectric only records service starts, so the service is created here and its start
        // command is run synchronously with start id 1.
        Robolectric.buildService(FileNotificationService::class.java, intent).create().startCommand(0, 1)
        return intent
    }

    @Test
    fun downloadShowsTheLoadingNotificationThenTheFinishedToast() {
        val design = createDesign()
        val editor = open(design)
        editor.post("editor.download", JSONObject().put("url", exportUrl(design)).put("name", "poster.jpg").put("size", 10).toString())
        await { shadowOf(nm).getNotification(editor.hashCode()) != null }
        assertTrue(runStartedDownload().getBooleanExtra(FileNotificationService.EXTRA_SIZED, false))
        await { ShadowToast.getTextOfLatestToast() == "Finished Poster" }
        assertNull(shadowOf(nm).getNotification(editor.hashCode()))
        assertTrue(File(FileNotificationService.exportDir(app), "poster.jpg").readText().contains("\"format\":\"jpg\""))
    }

    @Test
    fun failedDownloadNotifiesWithTheReportIssueRedirectAndRefreshesTheRest() {
        val design = createDesign()
        val editor = open(design)
        editor.post("editor.download", JSONObject().put("url", server.baseUrl + "files/none").put("name", "a.pdf").toString())
        editor.post("editor.download", JSONObject().put("url", exportUrl(design)).put("name", "b.pdf").toString())
        await { shadowOf(nm).getNotification(editor.hashCode()) != null }
        assertEquals("a.pdf, b.pdf", shadowOf(nm).getNotification(editor.hashCode()).extras.getString("android.text"))
        assertFalse(runStartedDownload().getBooleanExtra(FileNotificationService.EXTRA_SIZED, true))

        val id = NotificationService.notificationId("a.pdf")
        await { shadowOf(nm).getNotification(id)?.actions != null }
        val failed = shadowOf(nm).getNotification(id)
        assertEquals("Failed to download a.pdf", failed.extras.getString("android.text"))
        assertEquals("Contact ${app.getString(com.fluer.app.R.string.support_email)}", failed.actions.single().title)
        val redirect = shadowOf(failed.contentIntent).savedIntent
        assertEquals(RedirectActivity::class.java.name, redirect.component!!.className)
        assertEquals(RedirectTarget.REPORT_ISSUE.ordinal, redirect.getIntExtra("index", -1))
        assertEquals("design_save_error", redirect.getStringExtra("item"))
        assertEquals("b.pdf", shadowOf(nm).getNotification(editor.hashCode()).extras.getString("android.text"))
    }

    @Test
    fun closingTheEditorCancelsItsPendingExportNotifications() {
        val editor = open(createDesign())
        editor.post("editor.download", JSONObject().put("url", server.baseUrl + "files/x").put("name", "c.png").toString())
        await { shadowOf(nm).getNotification(editor.hashCode()) != null }
        nm.notify(NotificationService.notificationId("c.png"), shadowOf(nm).getNotification(editor.hashCode()))
        controller.destroy()
        assertTrue(shadowOf(nm).allNotifications.isEmpty())
    }

    @Test
    fun canvasImageBecomesTheJpegPreviewOfThePage() {
        val editor = open(createDesign())
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        editor.post("editor.canvas", JSONObject().put("image", "data:image/png;base64," + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP)).toString())
        await { editor.canvasPreview != null }
        val file = File(app.cacheDir, "page_11.jpg")
        assertEquals(0 to android.net.Uri.fromFile(file).toString(), editor.canvasPreview)
        assertEquals(editor.canvasPreview!!.second, editor.previewUrl())
        assertEquals(0xFF.toByte(), file.readBytes()[0])
    }

    @Test
    fun compressToStreamClosesTheStreamAndNeedsAFileStream() {
        val bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888)
        val file = File(app.cacheDir, "c.jpg")
        val stream = FileOutputStream(file)
        assertTrue(bitmap.compressToStream(stream))
        assertTrue(runCatching { stream.write(1) }.isFailure)
        var closed = false
        val other = Closeable { closed = true }
        assertTrue(runCatching { bitmap.compressToStream(other) }.exceptionOrNull() is ClassCastException)
        assertTrue(closed)
    }
}
