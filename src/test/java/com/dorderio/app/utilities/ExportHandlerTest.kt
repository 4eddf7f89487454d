/*
 * Exercises the export screen against a local AppServer. Before each test, a user of company 7 is
 * signed in. design() creates a two-page design through the API, and pick() opens ExportActivity
 * for it, taps the format button found by its tag, and returns the page picker's alert. The tests
 * then check which service the picker's answer starts, and with which extras. After each test, the
 * server is closed and production settings come back.
 */
package com.dorderio.app.utilities

import android.content.Intent
import android.os.Looper
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.test.core.app.ApplicationProvider
import com.dorderio.app.AppConfig
import com.dorderio.app.Dorderio
import com.dorderio.app.activity.main.ExportActivity
import com.dorderio.app.model.BusEvent
import com.dorderio.app.model.ExportFlow
import com.dorderio.app.network.ApiImpl
import com.dorderio.app.network.ApiRequest
import com.dorderio.app.network.DownloadProjectService
import com.dorderio.app.network.FileNotificationService
import com.dorderio.app.network.MethodType
import com.dorderio.app.network.PdfExportService
import com.dorderio.app.network.execute
import com.dorderio.app.network.jsonObjectBody
import com.dorderio.app.network.useProduction
import com.dorderio.app.network.signInToServer
import com.dorderio.app.network.useServer
import com.dorderio.server.AppServer
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The export screen: a format, then the pages, then the export service that [ExportHandler] starts. */
@RunWith(RobolectricTestRunner::class)
class ExportHandlerTest {
    private val app = ApplicationProvider.getApplicationContext<Dorderio>()
    /**
     * JUnit creates a new instance for each test, so each test gets its own server.
     */
    private val server = AppServer()
    private val api = ApiImpl(app)

    @Before
    fun signIn() {
        // Signs in as company 7, which matches the company in design()'s request path.
        signInToServer(server, "bo@example.com")
    }

    @After
    fun stop() {
        server.close()
        // Restores the process-wide AppConfig, which later test classes expect in production.
        useProduction()
    }

    /**
     * Up to 3000 rounds of about 10 ms each, so roughly 30 s. The looper is idled before each
     * check, so main-thread effects are visible to the condition.
     */
    private fun await(condition: () -> Boolean) {
        repeat(3000) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(10)
        }
        fail("Timed out")
    }

    private fun design(isPdf: Boolean = false) = runBlocking {
        // Two pages with ids 1 and 2. The server's created design comes back as a JSONObject.
        ApiRequest.request(api, "brand/companies/7/designs", method = MethodType.POST, params = JSONObject().put("title", "Flyer").put("is_pdf", isPdf)
            .put("pages", JSONArray(listOf(JSONObject().put("id", 1), JSONObject().put("id", 2)))))
    }.data as JSONObject

    /** Opens the export screen of [design], picks [format] and gives back the page picker's dialog. */
    private fun pick(design: JSONObject, format: ExportFormat): AlertDialog {
        val intent = Intent(app, ExportActivity::class.java).putExtra("argProject", design.toString()).putExtra("argExportFlow", ExportFlow.DOWNLOAD.ordinal)
        val screen = Robolectric.buildActivity(ExportActivity::class.java, intent).setup().get()
        // The format buttons are found by a tag equal to the format's name.
        screen.findViewById<android.view.View>(android.R.id.content).findViewWithTag<Button>(format.name).performClick()
        await { screen.supportFragmentManager.fragments.any { it is DialogFragment } }
        // single() asserts that exactly one dialog fragment is open.
        return screen.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().single().dialog as AlertDialog
    }

    @Test
    fun pickedPagesOfADesignAreExportedByTheServerThenDownloaded() {
        val design = design()
        // Confirming without touching the list exports both pages, 0 and 1, as asserted below, so
        // the picker starts with all pages checked.
        pick(design, ExportFormat.JPG).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        await { shadowOf(app).peekNextStartedService() != null }
        val export = shadowOf(app).nextStartedService
        assertEquals(DownloadProjectService::class.java.name, export.component!!.className)
        assertEquals("JPG", export.getStringExtra(DownloadProjectService.EXTRA_FORMAT))
        assertEquals(listOf(0, 1), export.getIntArrayExtra(DownloadProjectService.EXTRA_PAGES)!!.toList())

        // Running the export service starts the file download notification service next.
        Robolectric.buildService(DownloadProjectService::class.java, export).create().startCommand(0, 1)
        await { shadowOf(app).peekNextStartedService() != null }
        val download = shadowOf(app).nextStartedService
        assertEquals(FileNotificationService::class.java.name, download.component!!.className)
        assertEquals("Flyer.jpg", download.getStringExtra(FileNotificationService.EXTRA_NAME))
        assertTrue(download.getBooleanExtra(FileNotificationService.EXTRA_SIZED, false))
        // Fetches the download url directly. The returned body holds the export request the server
        // received, so the pages sent can be checked.
        val file = Dorderio.httpClient.newCall(okhttp3.Request.Builder().url(download.getStringExtra(FileNotificationService.EXTRA_URL)!!).build()).execute().body!!.string()
        assertEquals(JSONArray(listOf(0, 1)).toString(), JSONObject(file).getJSONObject("export").getJSONArray("pages").toString())
    }

    @Test
    fun pdfProjectsGoToThePdfExportService() {
        pick(design(isPdf = true), ExportFormat.SMALL_PDF).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        await { shadowOf(app).peekNextStartedService() != null }
        val export = shadowOf(app).nextStartedService
        assertEquals(PdfExportService::class.java.name, export.component!!.className)
        assertEquals("SMALL_PDF", export.getStringExtra(PdfExportService.EXTRA_FORMAT))
    }

    @Test
    fun noPagesCancelsTheRequestAndACancelledPickerEndsTheWait() {
        val dialog = pick(design(), ExportFormat.PNG)
        // Tapping both rows unchecks them, which leaves no page selected.
        shadowOf(dialog.listView).performItemClick(0)
        shadowOf(dialog.listView).performItemClick(1)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Confirming with no pages shows a toast instead of starting an export.
        await { ShadowToast.getTextOfLatestToast() == "Request cancelled" }
        assertNull(shadowOf(app).peekNextStartedService())

        val design = design()
        pick(design, ExportFormat.PNG).cancel()
        shadowOf(Looper.getMainLooper()).idle()
        // A late pages-selected event for the same design, with text "design:<id>", must start
        // nothing once the picker has been cancelled.
        BusEvent(AppConfig.cmdPagesSelected, text = "design:${design.getString("id")}", data = intArrayOf(0)).post()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(shadowOf(app).peekNextStartedService())
    }
}
