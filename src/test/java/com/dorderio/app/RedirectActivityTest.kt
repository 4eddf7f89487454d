/*
 * Checks how RedirectActivity routes what it is given to a mail chooser, the design or video
 * editor, a web page or an explanatory alert. Its input is either a target index plus item from an
 * app intent, such as a notification's, or a link whose path picks the target. Routed launches
 * finish the activity at once, while unroutable ones keep it open until the alert is confirmed.
 * The conversion test follows a PDF from its notification through the page picker to the split
 * file written by the export service, against an in-process AppServer.
 */
package com.dorderio.app

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import androidx.test.core.app.ApplicationProvider
import com.dorderio.app.activity.WebContainerActivity
import com.dorderio.app.activity.main.DesignEditorActivity
import com.dorderio.app.network.NotificationService
import com.dorderio.app.network.PdfConvertService
import com.dorderio.app.network.PdfExportService
import com.dorderio.app.network.sharePdfForConversion
import com.dorderio.app.network.shownAlert
import com.dorderio.app.network.signInToServer
import com.dorderio.app.network.useProduction
import com.dorderio.app.network.waitOnMain
import com.dorderio.app.utilities.ExportFormat
import com.dorderio.app.utilities.RedirectTarget
import com.dorderio.app.utilities.usagePrefs
import com.dorderio.core.util.intentFor
import com.dorderio.server.AppServer
import java.io.File
import org.apache.pdfbox.Loader
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class RedirectActivityTest {
    private val app = ApplicationProvider.getApplicationContext<Dorderio>()

    /**
     * Each test supplies an intent, as routing depends on its extras or data.
     */
    private fun launch(intent: Intent) = Robolectric.buildActivity(RedirectActivity::class.java, intent).setup().get()

    @Test
    fun reportIssueNotificationOpensSupportMail() {
        // The intent that a failed download's notification carries.
        val activity = launch(app.intentFor<RedirectActivity>("index" to RedirectTarget.REPORT_ISSUE.ordinal, "item" to "design_save_error"))
        // The mail is expected inside a chooser, with the item extra used as its subject.
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The untyped getParcelableExtra is deprecated from API 33 but still returns the wrapped
        // intent here.
        @Suppress("DEPRECATION")
        val mail = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("mailto:support@app.example", mail.dataString)
        assertEquals("design_save_error", mail.getStringExtra(Intent.EXTRA_SUBJECT))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun deepLinkPathChoosesTheTargetElseTheSitePage() {
        // For links, the path picks the target and the item comes from the item query parameter.
        val report = launch(Intent(app, RedirectActivity::class.java).setData(Uri.parse("https://app.example/report-issue?item=video_save_error")))
        @Suppress("DEPRECATION")
        val mail = shadowOf(report).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("video_save_error", mail.getStringExtra(Intent.EXTRA_SUBJECT))

        // A path that matches no target falls back to showing the same address in the web
        // container.
        val page = launch(Intent(app, RedirectActivity::class.java).setData(Uri.parse("https://app.example/pricing")))
        val started = shadowOf(page).nextStartedActivity
        assertEquals(WebContainerActivity::class.java.name, started.component?.className)
        assertEquals("https://app.example/pricing", started.getStringExtra("text"))
        assertTrue(page.isFinishing)
    }

    @Test
    fun designLinkOpensTheDesignInTheEditor() {
        val activity = launch(Intent(app, RedirectActivity::class.java).setData(Uri.parse("https://app.example/design/2")))
        val editor = shadowOf(activity).nextStartedActivity
        assertEquals(DesignEditorActivity::class.java.name, editor.component?.className)
        assertEquals("2", editor.getStringExtra("argProjectId"))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun addToVideoOpensTheProjectInTheVideoEditor() {
        // The video editor is named by its class-name string rather than a class reference.
        val activity = launch(app.intentFor<RedirectActivity>("index" to RedirectTarget.ADD_TO_VIDEO.ordinal, "item" to "p1"))
        val editor = shadowOf(activity).nextStartedActivity
        assertEquals("com.dorderio.dynamic.VideoEditorActivity", editor.component?.className)
        assertEquals("p1", editor.getStringExtra("argProjectId"))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun targetWithoutAScreenExplainsThenFinishesOnDismiss() {
        // Here the activity stays open behind an alert until the positive button is pressed;
        // idling the looper lets the dismissal and finish run.
        val activity = launch(app.intentFor<RedirectActivity>("index" to RedirectTarget.CONVERT.ordinal, "item" to "https://app.example/f.pdf"))
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        assertFalse(activity.isFinishing)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(dialog.isShowing)
        assertTrue(activity.isFinishing)

        // An index that names no target is treated the same way.
        launch(app.intentFor<RedirectActivity>("index" to 99))
        assertTrue((ShadowDialog.getLatestDialog() as AlertDialog).isShowing)
    }

    @Test
    fun convertNotificationPicksThePagesAndTheServiceSplitsTheFile() = AppServer().use { server ->
        signInToServer(server)
        try {
            // Builds a three-page PDF in the cache directory with PDFBox; the pages are indexed
            // from zero below.
            val file = File(app.cacheDir, "Report.pdf").apply { PDDocument().use { d -> repeat(3) { d.addPage(PDPage()) }; d.save(this) } }
            val convert = sharePdfForConversion(file, "Split PDF")
            val url = convert.getStringExtra("url")!!
            // startCommand with flags 0 and start id 1 delivers the share intent as the system
            // would.
            Robolectric.buildService(PdfConvertService::class.java, convert).create().startCommand(0, 1)
            val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
            var notification: Notification? = null
            // The service posts the notification later, tagged with the URL and an id derived from
            // it; waitOnMain polls until it appears and captures it.
            waitOnMain { notifications.getNotification(url, NotificationService.notificationId(url))?.also { notification = it } != null }

            // Tapping the notification asks for the pages; page 2 is left out.
            val activity = launch(shadowOf(notification!!.contentIntent).savedIntent)
            // The launch replays the notification's saved content intent, as a tap would; the
            // picker alert appears later, so it is polled for.
            waitOnMain { shownAlert() != null }
            val picker = shownAlert()!!
            assertEquals(3, picker.listView.adapter.count)
            // Row 1 is the second page; clicking it toggles it off, leaving pages 0 and 2 as the
            // assertions expect.
            picker.listView.performItemClick(null, 1, 1)
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            assertTrue(activity.isFinishing)

            // Confirming restarts PdfConvertService with the original file path and the chosen
            // zero-based page indexes.
            val again = shadowOf(app).nextStartedService
            assertEquals(PdfConvertService::class.java.name, again.component!!.className)
            assertEquals(file.path, again.getStringExtra("path"))
            assertArrayEquals(intArrayOf(0, 2), again.getIntArrayExtra("PAGES"))
            val service = Robolectric.buildService(PdfConvertService::class.java, again).create().startCommand(0, 1).get()
            waitOnMain { shadowOf(service).isStoppedBySelf }
            // The convert service hands the page list on to PdfExportService and stops itself; the
            // exporter likewise stops when it is done.
            val export = shadowOf(app).nextStartedService
            assertArrayEquals(intArrayOf(0, 2), export.getIntArrayExtra(PdfExportService.EXTRA_PAGES))
            val exporter = Robolectric.buildService(PdfExportService::class.java, export).create().startCommand(0, 1).get()
            waitOnMain { shadowOf(exporter).isStoppedBySelf }
            // The exporter records its output paths as JSON in the usage preferences, under a key
            // built from the PDF file name for the URL; the first path is the split file, which
            // must have 2 of the 3 pages.
            val key = "prefsKeyShareAfterDownload_" + ExportFormat.PDF.fileNameFor(url)
            val split = JSONObject(usagePrefs.getString(key, null)!!).getJSONArray("paths").getString(0)
            assertEquals(2, Loader.loadPDF(File(split)).use { it.numberOfPages })
        } finally {
            // Runs even on failure, so later tests do not reach this server.
            useProduction()
        }
    }

    @Test
    fun deepLinkThatCannotBeOpenedIsExplainedThenFinishes() {
        // A video link without its project.
        val activity = launch(Intent(app, RedirectActivity::class.java).setData(Uri.parse("https://app.example/add-video")))
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertFalse(activity.isFinishing)
        // As with an unknown index, the activity finishes only after the positive button and a
        // looper pass.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(dialog.isShowing)
        assertTrue(activity.isFinishing)
    }
}
