/*
 * Robolectric tests for the PDF feature built around PspdfCoordinator: the editing-options bottom
 * sheet, page export, saving with a password, save-as, per-page preview invalidation and the
 * routing of SDK log output. Each test instance writes a three-page PDF with PDFBox, opens a
 * ContainerActivity and registers a PostedEvents collector so that bus events can be checked.
 * tearDown unregisters the collector, closes any AppServer and switches the network back with
 * useProduction(). Where the SDK is not initialised, paths that open a PDF end in the
 * could-not-open toast or in PSPDFKitNotInitializedException, and the tests assert that outcome.
 */
package com.dorderio.dynamic

import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.test.core.app.ApplicationProvider
import com.dorderio.app.AppConfig
import com.dorderio.app.Dorderio
import com.dorderio.app.Screen
import com.dorderio.app.model.BusEvent
import com.dorderio.app.model.DesignPage
import com.dorderio.app.model.Project
import com.dorderio.app.network.ApiImpl
import com.dorderio.app.network.MethodType
import com.dorderio.app.network.execute
import com.dorderio.app.network.PdfConvertService
import com.dorderio.app.network.PdfExportService
import com.dorderio.app.network.jsonObjectBody
import com.dorderio.app.network.useProduction
import com.dorderio.app.network.useServer
import com.dorderio.app.utilities.RenderSize
import com.dorderio.app.utilities.openPdf
import com.dorderio.app.utilities.registerEvents
import com.dorderio.app.utilities.unregisterEvents
import com.dorderio.app.utilities.usagePrefs
import com.dorderio.app.utilities.userPrefs
import com.dorderio.core.activity.ContainerActivity
import com.dorderio.core.base.defaultPrefs
import com.dorderio.core.fragment.DialogScreenFragment
import com.dorderio.core.util.Crypto
import com.dorderio.core.util.renderFileSuffix
import com.dorderio.server.AppServer
import com.fluer.app.R
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.snackbar.Snackbar
import com.pspdfkit.PSPDFKit
import com.pspdfkit.annotations.Annotation
import com.pspdfkit.annotations.AnnotationType
import com.pspdfkit.document.DocumentPermissions
import com.pspdfkit.document.DocumentSaveOptions
import com.pspdfkit.exceptions.PSPDFKitNotInitializedException
import com.pspdfkit.internal.model.InternalPdfDocument
import com.pspdfkit.ui.PdfFragment
import com.pspdfkit.utils.PdfLog
import java.io.File
import java.util.EnumSet
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

/** Collects the bus events posted while it is registered. */
class PostedEvents {
    /**
     * Events are appended in posting order. Registration at construction and unregisterEvents in
     * tearDown limit the collection to a single test.
     */
    val events = mutableListOf<BusEvent>()
    fun onEventMainThread(event: BusEvent) { events += event }
}

@RunWith(RobolectricTestRunner::class)
class PdfEditingTest {
    private val app = ApplicationProvider.getApplicationContext<Dorderio>()
    /**
     * Built for each test instance, so every test gets a fresh activity.
     */
    private val activity = Robolectric.buildActivity(ContainerActivity::class.java).setup().get()
    /**
     * PDFBox writes a real three-page file, and use closes the document after it is saved.
     */
    private val file = File(app.filesDir, "Report.pdf").apply {
        PDDocument().use { d -> repeat(3) { d.addPage(PDPage()) }; d.save(this) }
    }
    /**
     * The id "42" also names the preview files that previews() builds through DesignPage.
     */
    private val project = Project("42", "Report", true, 0L, "uploads/Report.pdf", file.path)
    private val posted = PostedEvents().also(::registerEvents)
    private var server: AppServer? = null

    @After
    fun tearDown() {
        unregisterEvents(posted)
        // server is null unless the usage test started one, in which case it is closed here.
        server?.close()
        useProduction()
    }

    /** The coordinator of [project] as the viewer holds it once the SDK has opened the file (SDK document of [pages] pages). */
    private fun coordinator(unlocked: Boolean = true, pages: Int = 3) = PspdfCoordinator(
        PspdfCoordinator.Host(activity, null, isPdfViewer = true), project,
        PspdfCoordinator.PdfProject("", PspdfDocument(activity, file, "Report.pdf", unlocked, InternalPdfDocument(pages)))
    )

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Polls the condition for up to 20 seconds while running the main looper, then asserts it, so
     * a timeout fails the test.
     */
    private fun waitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!condition() && System.currentTimeMillis() < end) { idle(); Thread.sleep(10) }
        assertTrue(condition())
    }

    /**
     * Launches offerEditingOptions in the activity's scope instead of calling it directly. It then
     * waits for a showing dialog that differs from the one seen before, so a sheet left over from
     * an earlier step cannot satisfy the wait.
     */
    private fun sheet(coordinator: PspdfCoordinator, locked: Boolean, annotationsLocked: Boolean): BottomSheetDialog {
        val before = ShadowDialog.getLatestDialog()
        activity.lifecycleScope.launch { coordinator.offerEditingOptions(locked, false, annotationsLocked, false, null) }
        waitUntil { ShadowDialog.getLatestDialog().let { it !== before && it?.isShowing == true } }
        return ShadowDialog.getLatestDialog() as BottomSheetDialog
    }

    private fun BottomSheetDialog.click(id: Int) { findViewById<View>(id)!!.performClick(); idle() }
    private fun BottomSheetDialog.text(id: Int) = findViewById<TextView>(id)!!.text.toString()
    /**
     * Reads the screen enum from the next started activity and consumes that intent. Returns null
     * when nothing was started.
     */
    private fun startedScreen() = shadowOf(activity).nextStartedActivity?.getSerializableExtra(ContainerActivity.EXTRA_SCREEN)

    /**
     * Writes a small file at the preview path of the given page index for each RenderSize, so a
     * test can see which renders a step deletes.
     */
    private fun previews(index: Int) = RenderSize.values().map { File(DesignPage(index.toLong(), "42").previewPath + it.renderFileSuffix) }
        .onEach { it.parentFile!!.mkdirs(); it.writeText("png") }

    @Test
    fun openingAPdfEndsAtTheSdkLicenceCheck() {
        // Without SDK initialisation the open fails: the error toast is shown and no PdfFragment
        // is added.
        activity.openPdf(project)
        idle()
        assertFalse(PSPDFKit.isInitialized())
        assertEquals(app.getString(R.string.could_not_open_pdf), ShadowToast.getTextOfLatestToast())
        assertTrue(activity.supportFragmentManager.fragments.none { it is PdfFragment })
    }

    @Test
    fun annotatingALockedPdfNeedsProAndTheUnlockReselectsAnnotate() {
        val coordinator = coordinator(unlocked = false)
        val dialog = sheet(coordinator, locked = true, annotationsLocked = true)
        assertEquals(app.getString(R.string.this_file_is_encrypted), dialog.text(R.id.tvTitle))
        // Without a plan that unlocks PDFs, 'Edit everything' is preselected.
        assertTrue(dialog.findViewById<View>(R.id.bEditEverything)!!.isSelected)

        // Choosing annotate on a locked file without Pro turns the button into the Pro+ offer.
        // Continuing starts the upgrade screen but leaves the sheet open and no editing mode
        // chosen.
        dialog.click(R.id.bAnnotateAndSign)
        assertEquals(app.getString(R.string.get_pro_plus), dialog.text(R.id.bContinue))
        dialog.click(R.id.bContinue)
        assertEquals(Screen.UPGRADE, startedScreen())
        assertTrue(dialog.isShowing)
        assertNull(coordinator.editingMode)

        // The purchase (the test's own call) unlocks Pro while the sheet waits.
        userPrefs().edit().putBoolean(AppConfig.prefsProUnlocked, true).commit()
        // The event lets the open sheet react to the new pref: annotate is selected again and the
        // button becomes the unlock action.
        BusEvent(AppConfig.cmdNotifyProUnlocked).post()
        idle()
        assertTrue(dialog.findViewById<View>(R.id.bAnnotateAndSign)!!.isSelected)
        assertFalse(dialog.findViewById<View>(R.id.bEditEverything)!!.isSelected)
        assertEquals(app.getString(R.string.unlock_pdf), dialog.text(R.id.bContinue))

        dialog.click(R.id.bContinue)
        // Continuing now sets the mode to "annotate", closes the sheet and records that the
        // options were seen.
        assertEquals("annotate", coordinator.editingMode)
        assertFalse(dialog.isShowing)
        assertTrue(defaultPrefs().getBoolean(AppConfig.prefsSeenPdfEditingOptions, false))
    }

    @Test
    fun editEverythingOpensTheToolsOnlyWithProPlus() {
        // One credit of cost covers ten pages: eleven pages need the Pro+ plan.
        var dialog = sheet(coordinator(pages = 11), locked = false, annotationsLocked = false)
        dialog.click(R.id.bEditEverything)
        dialog.click(R.id.bContinue)
        assertEquals(Screen.UPGRADE, startedScreen())
        assertTrue(dialog.isShowing)
        // Cancelling is expected to start the upgrade screen again and to leave the seen flag
        // unset.
        dialog.cancel()
        idle()
        // A cancelled sheet on an unlocked file offers the import or upgrade.
        assertEquals(Screen.UPGRADE, startedScreen())
        assertFalse(defaultPrefs().getBoolean(AppConfig.prefsSeenPdfEditingOptions, false))

        // With Pro+ the same 11-page file passes, and the edit starts through exactly one
        // cmdStartPdfEdit event.
        userPrefs().edit().putBoolean(AppConfig.prefsProPlus, true).commit()
        dialog = sheet(coordinator(pages = 11), locked = false, annotationsLocked = false)
        dialog.click(R.id.bEditEverything)
        dialog.click(R.id.bContinue)
        val start = posted.events.single { it.command == AppConfig.cmdStartPdfEdit }
        assertEquals(1, start.number)
        assertEquals("viewer_screen", start.text)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun accountUsageIsReadOnlyForDocumentsWithinTheFreeLimits() {
        val server = AppServer().also { server = it }
        // useServer points the network layer at the local AppServer, and tearDown closes it and
        // restores production.
        useServer(server)
        val user = runBlocking {
            // Registers a user without appending credentials, then stores the returned token and
            // hash in userPrefs so later calls are made as that user.
            ApiImpl(app).execute(server.baseUrl, "business/users", MethodType.POST,
                jsonObjectBody(JSONObject().put("email", "ann@example.com").put("password", "pw")),
                doNotAppendCredentials = true, parseErrorResponse = false, ignore403 = false)
        }.data as JSONObject
        val data = user.getJSONObject("data")
        userPrefs().edit().putString("user_token", data.getString("user_token")).putString("user_hash", data.getString("user_hash"))
            .putInt(AppConfig.prefsCredit, 2).commit()
        // The server and the local pref agree on a balance of two credits.
        server.setCredits("ann@example.com", 2)

        // Over the free page limit (5): no usage is read and the progress stays.
        var dialog = sheet(coordinator(pages = 6), locked = false, annotationsLocked = false)
        assertNotNull(dialog.findViewById<TextView>(R.id.bContinue)!!.compoundDrawablesRelative[2])
        dialog.dismiss()
        idle()

        // Three pages are within the limit, so usage is read and the end drawable is cleared.
        dialog = sheet(coordinator(pages = 3), locked = false, annotationsLocked = false)
        assertNull(dialog.findViewById<TextView>(R.id.bContinue)!!.compoundDrawablesRelative[2])
    }

    @Test
    fun selectedPagesAreExportedUnlessTheSelectionWasCancelled() {
        val coordinator = coordinator()
        val dialog = DialogScreenFragment.createDialog(activity).apply { show() }
        val proLabel = TextView(activity)
        // exportSelectedPages returns a tag, and page selections are acted on only when their
        // event carries that tag.
        val tag = coordinator.exportSelectedPages(dialog, proLabel, PdfConvertService.Action.SPLIT_PDF)

        // A selection under another tag, while Pro is still locked, starts no service.
        BusEvent(AppConfig.cmdPagesSelected, intArrayOf(0, 2), text = "other").post()
        idle()
        assertNull(shadowOf(app).nextStartedService)

        userPrefs().edit().putBoolean(AppConfig.prefsProUnlocked, true).commit()
        BusEvent(AppConfig.cmdNotifyProUnlocked).post()
        // After Pro is unlocked, the matching tag hides the Pro label, starts PdfExportService
        // with pages 0 and 2 and format PDF, and closes the dialog.
        BusEvent(AppConfig.cmdPagesSelected, intArrayOf(0, 2), text = tag).post()
        idle()
        assertFalse(proLabel.isShown)
        val export = shadowOf(app).nextStartedService
        assertEquals(PdfExportService::class.java.name, export.component!!.className)
        assertEquals(listOf(0, 2), export.getIntArrayExtra(PdfExportService.EXTRA_PAGES)!!.toList())
        assertEquals("PDF", export.getStringExtra(PdfExportService.EXTRA_FORMAT))
        assertFalse(dialog.isShowing)

        val second = DialogScreenFragment.createDialog(activity).apply { show() }
        val secondTag = coordinator.exportSelectedPages(second, proLabel, PdfConvertService.Action.PDF_TO_JPG)
        // Once the cancellation for this tag arrives, a later selection with the same tag is
        // ignored and the dialog stays open.
        BusEvent(AppConfig.cmdPagesSelectionCancelled, text = secondTag).post()
        BusEvent(AppConfig.cmdPagesSelected, intArrayOf(1), text = secondTag).post()
        idle()
        assertNull(shadowOf(app).nextStartedService)
        assertTrue(second.isShowing)
    }

    @Test
    fun savingWithAPasswordStoresItAndInvalidatesThePageRenders() {
        val coordinator = coordinator()
        coordinator.pdfFragment = PdfFragment()
        val renders = previews(1)
        // andRerender is false, so the save goes ahead without reopening the file, and the page
        // renders are deleted.
        runBlocking { coordinator.saveWithOptions(DocumentSaveOptions("secret", EnumSet.of(DocumentPermissions.PRINTING)), andRerender = false) }
        idle()
        assertTrue(renders.none(File::exists))

        // The password is stored encrypted under prefsPdfPasswordForPath followed by the file
        // path, and decrypting it gives the original.
        val stored = usagePrefs.getString(AppConfig.prefsPdfPasswordForPath + file.path, null)!!
        assertEquals("secret", Crypto.decrypt(stored))
        assertEquals("secret", coordinator.pdfProject.password())
        // After the password is set the document is no longer marked unlocked, and
        // cmdUpdateProject is posted with the same Project instance.
        assertFalse(coordinator.document.unlocked)
        assertTrue(posted.events.map { it.command }.toString(), posted.events.any { it.command == AppConfig.cmdUpdateProject && it.project === project })
        // The toolbar is either missing or hidden; a missing view counts as GONE.
        assertEquals(View.GONE, activity.findViewById<View>(com.dorderio.core.R.id.toolbar)?.visibility ?: View.GONE)

        // The save offers a copy in the downloads; taking it opens the PDF again, which the licence check ends.
        val bar = activity.findViewById<View>(com.google.android.material.R.id.snackbar_action) as TextView
        assertEquals(app.getString(R.string.save_to_downloads), bar.text.toString())
        bar.performClick()
        idle()
        assertEquals(app.getString(R.string.could_not_open_pdf), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aRerenderThatCannotReopenThePdfSkipsTheSave() {
        val coordinator = coordinator()
        coordinator.pdfFragment = PdfFragment()
        val renders = previews(0)
        // With andRerender true the reopen fails first, so the save is skipped: the renders remain
        // and no update is posted.
        runBlocking { coordinator.saveWithOptions(DocumentSaveOptions("secret", EnumSet.of(DocumentPermissions.PRINTING)), andRerender = true) }
        idle()
        assertEquals(app.getString(R.string.could_not_open_pdf), ShadowToast.getTextOfLatestToast())
        assertTrue(renders.all(File::exists))
        assertTrue(posted.events.none { it.command == AppConfig.cmdUpdateProject })

        // Removing all permissions opens the file with the SDK first, which refuses before anything is stored.
        usagePrefs.edit().putString(AppConfig.prefsPdfPasswordForPath + file.path, Crypto.encrypt("old")).commit()
        val error = runCatching {
            runBlocking { coordinator.saveWithOptions(DocumentSaveOptions(null, EnumSet.noneOf(DocumentPermissions::class.java)), andRerender = false) }
        }.exceptionOrNull()
        assertTrue(error is PSPDFKitNotInitializedException)
        assertEquals("old", Crypto.decrypt(usagePrefs.getString(AppConfig.prefsPdfPasswordForPath + file.path, null)!!))
    }

    @Test
    fun saveAsListsTheCopyInTheLibraryOnce() {
        val coordinator = coordinator()
        // The library list starts as invalid JSON, and saveAs is expected to replace it with a
        // valid array holding only the copy.
        usagePrefs.edit().putString(AppConfig.prefsPdfUrls, "{not json").commit()
        val copy = File(app.filesDir, "Copy.pdf")
        runBlocking { coordinator.saveAs(Uri.fromFile(copy)) }
        idle()
        assertEquals(file.length(), copy.length())
        assertEquals(listOf(copy.path), JSONArray(usagePrefs.getString(AppConfig.prefsPdfUrls, null)).let { a -> (0 until a.length()).map(a::getString) })
        assertTrue(usagePrefs.contains(AppConfig.prefsPdfProjectPrefix + copy.path))

        // Removing only the project entry and saving again must restore the entry without adding
        // the path to the list a second time.
        usagePrefs.edit().remove(AppConfig.prefsPdfProjectPrefix + copy.path).commit()
        runBlocking { coordinator.saveAs(Uri.fromFile(copy)) }
        idle()
        assertEquals(1, JSONArray(usagePrefs.getString(AppConfig.prefsPdfUrls, null)).length())
        assertTrue(usagePrefs.contains(AppConfig.prefsPdfProjectPrefix + copy.path))
    }

    @Test
    fun anEditedPageLosesItsRendersAndIsAnnounced() {
        val coordinator = coordinator()
        val fragment = PdfFragment()
        coordinator.pdfFragment = fragment
        val renders = previews(2)
        val other = previews(1)
        // An ink annotation on page index 2 changes, and its announcement arrives later, so the
        // test polls for it.
        fragment.notifyAnnotationHasChanged(Annotation(AnnotationType.INK, pageIndex = 2))
        waitUntil { posted.events.any { it.command == AppConfig.cmdUpdateProjectPage } }
        assertTrue(renders.none(File::exists))
        // The renders of page 1 are untouched, and the announcement names page 2.
        assertTrue(other.all(File::exists))
        assertEquals(2, posted.events.single { it.command == AppConfig.cmdUpdateProjectPage }.number)
    }

    @Test
    fun sdkLogsGoToTheAppLog() {
        // initPspdfKit is an extension declared inside PspdfTools, so it is called within that
        // object's scope. The log is cleared afterwards to drop the setup output.
        runBlocking { with(PspdfTools) { app.initPspdfKit(false) } }
        ShadowLog.clear()
        // A warning is expected under the app's log tag, with the SDK tag prefixed and the format
        // arguments filled in. The exception text is logged as well, and nothing is logged at
        // error level.
        PdfLog.w("PSPDFKit.Document", IllegalStateException("broken xref"), "Repairing %s", "Report.pdf")
        val logs = ShadowLog.getLogsForTag("Dorderio")
        assertTrue(logs.any { it.msg == "PSPDFKit.Document: Repairing Report.pdf" })
        assertTrue(logs.any { it.msg.contains("broken xref") })
        assertTrue(logs.none { it.type == android.util.Log.ERROR })
    }

    @Test
    fun sdkErrorsGoToTheCrashReporter() {
        runBlocking { with(PspdfTools) { app.initPspdfKit(false) } }
        ShadowLog.clear()
        // An error produces exactly one error-level entry, whose message carries both the
        // formatted text and the exception.
        PdfLog.e("PSPDFKit.Document", IllegalStateException("broken xref"), "Could not open %s", "Report.pdf")
        val report = ShadowLog.getLogsForTag("Dorderio").single { it.type == android.util.Log.ERROR }.msg
        assertTrue(report.contains("PSPDFKit.Document: Could not open Report.pdf"))
        assertTrue(report.contains("broken xref"))
    }
}
