/*
 * Drives PdfConvertService end to end under Robolectric, from a PDF shared into
 * FileConversionActivity through to the files an export lists. sharePdfForConversion opens the
 * share screen, picks a conversion from its alert list and returns the service intent that screen
 * started. convertThenExport runs that conversion service, then the PdfExportService it started,
 * and reads the output paths from usagePrefs under a key built from the export file name.
 * Notifications are looked up on the shadow NotificationManager by tag and
 * NotificationService.notificationId. waitOnMain idles the main looper while background work
 * finishes. Tests that use AppServer sign in first and restore production settings in finally,
 * because AppConfig is process-wide state.
 */
package com.dorderio.app.network

import android.app.DownloadManager
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import androidx.test.core.app.ApplicationProvider
import com.dorderio.app.Dorderio
import com.dorderio.app.FileConversionActivity
import com.dorderio.app.RedirectActivity
import com.dorderio.app.utilities.ExportFormat
import com.dorderio.app.utilities.RedirectTarget
import com.dorderio.app.utilities.usagePrefs
import com.dorderio.app.utilities.userPrefs
import com.dorderio.server.AppServer
import java.awt.image.BufferedImage
import java.io.File
import java.util.Random
import java.util.zip.ZipFile
import java.util.zip.ZipInputStream
import javax.imageio.ImageIO
import org.apache.pdfbox.Loader
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.PDPageContentStream
import org.apache.pdfbox.pdmodel.font.PDType1Font
import org.apache.pdfbox.pdmodel.font.Standard14Fonts
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Waits (30 s at most) for work of other threads, running the main looper meanwhile. */
internal fun waitOnMain(condition: () -> Boolean) {
    // The deadline is fixed once, so the loop stops as soon as the condition holds or 30 s have
    // passed, whichever comes first.
    val end = System.currentTimeMillis() + 30_000
    while (!condition() && System.currentTimeMillis() < end) {
        // Runs whatever other threads have posted to the main looper. The test itself occupies the
        // main thread, so without this, callbacks posted there would never run.
        shadowOf(Looper.getMainLooper()).idle()
        // Gives background threads time to progress between checks.
        Thread.sleep(10)
    }
    // Checks once more after the loop, so a timeout fails the test here.
    assertTrue(condition())
}

/** The app's dialog on screen (the session start's billing alert, a framework dialog, aside). */
internal fun shownAlert(): AlertDialog? = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().lastOrNull { it.isShowing }

/**
 * Shares [file] to the app as another app would (with its [extras]) and picks [conversion] on the screen that
 * takes it, once the file is uploaded (none when the extras name it); gives back the conversion service's
 * intent that the screen started.
 */
internal fun sharePdfForConversion(file: File, conversion: String?, extras: Intent.() -> Unit = {}): Intent {
    val app = ApplicationProvider.getApplicationContext<Dorderio>()
    // Built the way another app would share a file: ACTION_SEND, a PDF type and a file Uri. The
    // caller's extras are applied last, so they can add argAction, PAGES and similar options.
    val share = Intent(Intent.ACTION_SEND).setType("application/pdf").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file)).apply(extras)
    // single() also asserts that exactly one activity answers this share.
    val screen = app.packageManager.queryIntentActivities(share, 0).single().activityInfo
    assertEquals(FileConversionActivity::class.java.name, screen.name)
    // The intent is made explicit to the resolved screen, and setup() runs it through create,
    // start and resume.
    val controller = Robolectric.buildActivity(FileConversionActivity::class.java, share.setClassName(app, screen.name)).setup()
    // When the extras already name the action, the screen finishes by itself and shows no list, so
    // only its finishing is awaited.
    if (conversion == null) waitOnMain { controller.get().isFinishing }
    else {
        // The choice alert appears only after the upload, so its appearance marks the upload as
        // done.
        waitOnMain { shownAlert() != null }
        val list = shownAlert()!!.listView
        // Finds the first row whose text equals the label. first() throws when no row matches,
        // which fails the test.
        val choice = (0 until list.adapter.count).first { list.adapter.getItem(it).toString() == conversion }
        // Calls the list's item click listener as a tap on that row would.
        list.performItemClick(null, choice, choice.toLong())
    }
    // Lets the click's handling run before the finishing check below.
    shadowOf(Looper.getMainLooper()).idle()
    assertTrue(controller.get().isFinishing)
    controller.destroy()
    // Takes the next started-service intent from Robolectric's queue, which removes it for later
    // calls.
    return shadowOf(app).nextStartedService
}

@RunWith(RobolectricTestRunner::class)
class PdfConvertServiceTest {
    private val app = ApplicationProvider.getApplicationContext<Dorderio>()
    /**
     * A shadow of the real NotificationManager, so tests can read what the service posted.
     */
    private val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
    /**
     * Sent as the "url" extra by convert(), used as the default notification tag in shown(), and
     * used to build the usagePrefs key in the split test.
     */
    private val url = "uploads/Report.pdf"

    /**
     * Writes blank pages to the same cache file each time, replacing any earlier content.
     */
    private fun pdf(pages: Int) = File(app.cacheDir, "Report.pdf").apply {
        PDDocument().use { d -> repeat(pages) { d.addPage(PDPage()) }; d.save(this) }
    }

    /**
     * Starts the service directly with the extras that the share screen sets, skipping the upload.
     * The extra pairs carry boolean options such as argSplitByHardLimit.
     */
    private fun convert(file: File, action: PdfConvertService.Action, vararg extras: Pair<String, Boolean>): PdfConvertService {
        val intent = Intent(app, PdfConvertService::class.java).putExtra("path", file.path).putExtra("url", url)
            .putExtra("name", "Report.pdf").putExtra("argAction", action.name)
        for ((k, v) in extras) intent.putExtra(k, v)
        // get() returns the service instance, so tests can later check isStoppedBySelf on it.
        return Robolectric.buildService(PdfConvertService::class.java, intent).create().startCommand(0, 1).get()
    }

    private fun waitUntil(condition: () -> Boolean) = waitOnMain(condition)

    /**
     * Returns null when nothing with that tag and id is showing.
     */
    private fun shown(url: String = this.url): Notification? = notifications.getNotification(url, NotificationService.notificationId(url))

    /**
     * Opens the file with PDFBox only to count its pages; use closes the document.
     */
    private fun pages(path: String) = Loader.loadPDF(File(path)).use { it.numberOfPages }

    /** Runs the conversion [convert] and then the export it starts; the paths of the files the export listed. */
    private fun convertThenExport(convert: Intent, format: ExportFormat): List<String> {
        // Waits for the conversion service to stop itself; the export intent is read only after
        // that.
        val service = Robolectric.buildService(PdfConvertService::class.java, convert).create().startCommand(0, 1).get()
        waitUntil { shadowOf(service).isStoppedBySelf }
        val export = shadowOf(app).nextStartedService
        val exporter = Robolectric.buildService(PdfExportService::class.java, export).create().startCommand(0, 1).get()
        waitUntil { shadowOf(exporter).isStoppedBySelf }
        // !! fails the test when the export recorded nothing. The key comes from the converting
        // intent's url, not from this.url.
        val paths = JSONObject(usagePrefs.getString("prefsKeyShareAfterDownload_" + format.fileNameFor(convert.getStringExtra("url")!!), null)!!)
            .getJSONArray("paths")
        // An empty array gives an empty list, which the broken-file case expects.
        return (0 until paths.length()).map { paths.getString(it) }
    }

    @Test
    fun imagesAndWordComeFromTheServersConverterAndAreSharedAsAsked() = AppServer().use { server ->
        signInToServer(server)
        // FileProvider keeps each authority's folders for the process; an earlier test's app had other ones
        (androidx.core.content.FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        // The finally block restores production settings even when an assertion fails, so later
        // tests in the sandbox are not pointed at a closed server.
        try {
            val file = File(app.cacheDir, "Report.pdf").apply {
                // Each page carries the text "Page n", so the Word output can be checked for the
                // first and last page.
                PDDocument().use { d ->
                    for (n in 1..3) d.addPage(PDPage().also { page ->
                        PDPageContentStream(d, page).use { it.beginText(); it.setFont(PDType1Font(Standard14Fonts.FontName.HELVETICA), 12f); it.newLineAtOffset(72f, 700f); it.showText("Page $n text"); it.endText() }
                    })
                    d.save(this)
                }
            }
            // Pages 2 and 3 as JPG images, zipped and shared with the app that asked.
            val jpg = convertThenExport(sharePdfForConversion(file, null) {
                // PAGES holds zero-based indexes: 1 and 2 are pages 2 and 3, which gives the names
                // Report_2 and Report_3.
                putExtra("argAction", "PDF_TO_JPG").putExtra("PAGES", intArrayOf(1, 2)).putExtra("SHARE_TO_PACKAGE", "com.example.mail").putExtra("zip", true)
            }, ExportFormat.JPG)
            assertEquals(listOf("Report_2.jpg", "Report_3.jpg"), jpg.map { File(it).name })
            // PDPage() defaults to US Letter, 612 × 792 points. An 816-pixel width is 612 × 4/3,
            // which is 96 pixels per 72-point inch.
            assertEquals(listOf(816, 816), jpg.map { ImageIO.read(File(it)).width })
            val share = shadowOf(app).nextStartedActivity
            assertEquals(Intent.ACTION_SEND to "com.example.mail", share.action to share.`package`)
            // Reads the shared stream through the content resolver, which goes through
            // FileProvider.
            val zip = ZipInputStream(app.contentResolver.openInputStream(share.getParcelableExtra(Intent.EXTRA_STREAM)!!))
            assertEquals(listOf("Report_2.jpg", "Report_3.jpg"), generateSequence { zip.nextEntry?.name }.toList())

            val png = convertThenExport(sharePdfForConversion(file, null) { putExtra("argAction", "PDF_TO_PNG").putExtra("PAGES", intArrayOf(1, 2)) }, ExportFormat.PNG)
            // The height follows the same 4/3 scale: 792 × 4/3 = 1056.
            assertEquals(listOf(1056, 1056), png.map { ImageIO.read(File(it)).height })
            // Counted after two runs of two images each: 2 JPG + 2 PNG = 4.
            assertEquals(4, shadowOf(app.getSystemService(DownloadManager::class.java)).completedDownloadsCount)

            // No extras name an action here, so the label is picked from the list. single()
            // asserts that one file came out.
            val doc = convertThenExport(sharePdfForConversion(file, "PDF to Word"), ExportFormat.DOC).single()
            // A .docx is a zip archive, and word/document.xml holds its body text.
            val xml = ZipFile(doc).use { z -> z.getInputStream(z.getEntry("word/document.xml")).readBytes().decodeToString() }
            assertTrue(doc.endsWith("Report.docx") && "Page 1 text" in xml && "Page 3 text" in xml)

            // A file the converter can't read ends in the failure message.
            val broken = File(app.cacheDir, "Broken.pdf").apply { writeText("not a PDF") }
            // The unreadable file still goes through the share, the upload and the conversion.
            val convert = sharePdfForConversion(broken, "PDF to Word")
            assertEquals(listOf<String>(), convertThenExport(convert, ExportFormat.DOC))
            // The failure notification is tagged with this conversion's url, not with this.url.
            assertEquals("We could not process your request at this time", shown(convert.getStringExtra("url")!!)!!.extras.getString(Notification.EXTRA_TITLE))
        } finally {
            useProduction()
        }
    }

    @Test
    fun aPdfSharedToTheAppIsUploadedThenConvertedAsChosen() = AppServer().use { server ->
        signInToServer(server)
        try {
            val file = pdf(3)
            val convert = sharePdfForConversion(file, "Split PDF")
            // Checks that the share screen started the conversion service with the file's path and
            // the chosen action.
            assertEquals(PdfConvertService::class.java.name, convert.component!!.className)
            assertEquals(file.path, convert.getStringExtra("path"))
            assertEquals("SPLIT_PDF", convert.getStringExtra("argAction"))
            val url = convert.getStringExtra("url")!!
            // The server holds byte-for-byte what the upload sent, under the url that the intent
            // carries.
            assertArrayEquals(file.readBytes(), server.uploaded(url))

            // Splitting three pages needs a choice from the user, so the service posts a
            // notification instead of writing parts.
            Robolectric.buildService(PdfConvertService::class.java, convert).create().startCommand(0, 1)
            waitUntil { shown(url) != null }
            assertEquals("Action required for Report.pdf", shown(url)!!.extras.getString(Notification.EXTRA_TITLE))
        } finally {
            useProduction()
        }
    }

    @Test
    fun aHardLimitSplitWritesPartsOf200PagesAndListsThemAsDownloads() {
        // 450 pages split at a hard limit of 200 give parts of 200, 200 and 450 − 400 = 50.
        val service = convert(pdf(450), PdfConvertService.Action.SPLIT_PDF, "argSplitByHardLimit" to true)
        val key = "prefsKeyShareAfterDownload_" + ExportFormat.PDF.fileNameFor(url)
        // The prefs entry is awaited because the output list is stored only when all parts exist.
        waitUntil { usagePrefs.contains(key) }
        assertTrue(shadowOf(service).isStoppedBySelf)
        val paths = JSONObject(usagePrefs.getString(key, null)!!).getJSONArray("paths")
        assertEquals(listOf(200, 200, 50), (0 until paths.length()).map { pages(paths.getString(it)) })
        // One completed download per written part.
        assertEquals(3, shadowOf(app.getSystemService(DownloadManager::class.java)).completedDownloadsCount)
        // The user had nothing to choose, so no notification asks for it.
        assertNull(shown())
    }

    @Test
    fun severalPagesToImagesAskTheUserFirst() {
        // Two pages to images without a PAGES extra makes the service ask which pages to use.
        val service = convert(pdf(2), PdfConvertService.Action.PDF_TO_JPG)
        waitUntil { shown() != null }
        val notification = shown()!!
        assertEquals("Action required for Report.pdf", notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals(listOf("PDF to JPG"), notification.actions.map { it.title.toString() })
        // savedIntent is the intent inside the notification's PendingIntent: a RedirectActivity
        // carrying the CONVERT target, the url as item and the action.
        val redirect = shadowOf(notification.contentIntent).savedIntent
        assertEquals(RedirectActivity::class.java.name, redirect.component!!.className)
        assertEquals(RedirectTarget.CONVERT.ordinal, redirect.getIntExtra("index", -1))
        assertEquals(url, redirect.getStringExtra("item"))
        assertEquals("PDF_TO_JPG", redirect.getStringExtra("argAction"))
        // Nothing is converted or exported until the user answers.
        assertNull(shadowOf(app).nextStartedService)
        // The progress ends while the user picks the pages.
        assertNull(shown(File(app.cacheDir, "Report.pdf").path))
        assertTrue(shadowOf(service).isStoppedBySelf)
    }

    @Test
    fun aShrinkStartsTheExportOfAllPagesWhoseFileIsSmaller() = AppServer().use { server ->
        signInToServer(server)
        try {
            // Three pages, the first holding a large photo.
            val file = File(app.cacheDir, "Report.pdf").apply {
                PDDocument().use { d ->
                    repeat(3) { d.addPage(PDPage()) }
                    // A fixed seed makes the noise image the same on every run.
                    val random = Random(7)
                    // Random pixels barely compress losslessly, so this image dominates the file's
                    // size, and the shrink must cut it below a quarter.
                    val photo = BufferedImage(800, 800, BufferedImage.TYPE_INT_RGB).apply { for (x in 0 until 800) for (y in 0 until 800) setRGB(x, y, random.nextInt()) }
                    PDPageContentStream(d, d.getPage(0)).use { it.drawImage(LosslessFactory.createFromImage(d, photo), 0f, 0f, 600f, 600f) }
                    d.save(this)
                }
            }
            val convert = sharePdfForConversion(file, "Shrink PDF")
            val service = Robolectric.buildService(PdfConvertService::class.java, convert).create().startCommand(0, 1).get()
            waitUntil { shadowOf(service).isStoppedBySelf }
            val export = shadowOf(app).nextStartedService
            assertEquals(PdfExportService::class.java.name, export.component!!.className)
            assertEquals("SMALL_PDF", export.getStringExtra(PdfExportService.EXTRA_FORMAT))
            // A shrink exports all three pages, as indexes 0 to 2.
            assertArrayEquals(intArrayOf(0, 1, 2), export.getIntArrayExtra(PdfExportService.EXTRA_PAGES))
            val key = "prefsKeyShareAfterDownload_Report_small.pdf"
            // The recorded format is "PDF" even though the export's format is SMALL_PDF.
            assertEquals("PDF", JSONObject(usagePrefs.getString(key, null)!!).getString("format"))
            // The notification that no choice was needed made way for the export.
            assertNull(shown(convert.getStringExtra("url")!!))

            val exporter = Robolectric.buildService(PdfExportService::class.java, export).create().startCommand(0, 1).get()
            waitUntil { shadowOf(exporter).isStoppedBySelf }
            val small = File(JSONObject(usagePrefs.getString(key, null)!!).getJSONArray("paths").getString(0))
            assertEquals(3, pages(small.path))
            // The message shows both sizes when the assertion fails.
            assertTrue("${small.length()} of ${file.length()}", small.length() < file.length() / 4)
        } finally {
            useProduction()
        }
    }

    @Test
    fun aOnePageSplitFailsAndAMissingFileAsksForANewUpload() {
        val split = convert(pdf(1), PdfConvertService.Action.SPLIT_PDF)
        // Waits for text specifically, since the notification may show before its message is set.
        waitUntil { shown()?.extras?.getString(Notification.EXTRA_TEXT) != null }
        assertEquals("This PDF has only one page and cannot be split.", shown()!!.extras.getString(Notification.EXTRA_TEXT))
        // The progress notification, tagged by file path, is gone once the failure shows.
        assertNull(shown(File(app.cacheDir, "Report.pdf").path))
        assertTrue(shadowOf(split).isStoppedBySelf)

        // commit() writes synchronously, so the service started next reads the changed flag.
        userPrefs().edit().putBoolean("prefsKeyUsesNewPdfService", false).commit()
        // gone.pdf is never created, so the path points to no file.
        val service = convert(File(app.cacheDir, "gone.pdf"), PdfConvertService.Action.PDF_TO_DOC)
        waitUntil { shadowOf(service).isStoppedBySelf }
        assertEquals("The selected file seems to be missing", shown()!!.extras.getString(Notification.EXTRA_TITLE))
    }
}
