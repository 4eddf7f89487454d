package com.dorderio.dynamic

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.AppConfig
import com.dorderio.app.model.BusEvent
import com.dorderio.app.model.DesignPage
import com.dorderio.app.model.Project
import com.dorderio.app.model.SecurityAction
import com.dorderio.app.model.cacheProject
import com.dorderio.app.network.PdfConvertService
import com.dorderio.app.utilities.canUnlockPdf
import com.dorderio.app.utilities.registerEvents
import com.dorderio.app.utilities.unregisterEvents
import com.dorderio.app.utilities.usagePrefs
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.base.defaultPrefs
import com.dorderio.core.util.Crypto
import com.dorderio.core.util.ErrorReporter
import com.fluer.app.R
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.pspdfkit.annotations.Annotation
import com.pspdfkit.document.DocumentSaveOptions
import com.pspdfkit.document.PdfDocument
import com.pspdfkit.internal.annotations.AnnotationProviderImpl
import com.pspdfkit.listeners.DocumentListener
import com.pspdfkit.ui.PdfFragment
import java.io.File
import java.lang.ref.WeakReference
import kotlin.coroutines.cancellation.CancellationException
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch

/**
 * Drives the PDF SDK for one opened PDF [project]: the viewer's document fragment, the editing
 * options, saving with options, exports, and the renders of its pages.
 */
class PspdfCoordinator(val host: Host?, val project: Project, val pdfProject: PdfProject) {

    /** Where the PDF is shown: an activity, or a fragment of one. */
    class Host(val activity: Activity?, val fragment: Fragment?, val isPdfViewer: Boolean) {
        val toolbarActivity: ToolbarActivity? get() = (activity ?: fragment?.activity) as? ToolbarActivity
        val currentFragment: Fragment?
            get() = fragment ?: (activity as? FragmentActivity)?.supportFragmentManager?.fragments?.lastOrNull()
    }

    /** The password the PDF opens with and its opened document. */
    class PdfProject(private var password: String, private var pdfDocument: PspdfDocument) {
        fun password(): String = password
        fun setPassword(password: String) { this.password = password }
        fun pdfDocument(): PspdfDocument = pdfDocument
        fun setPdfDocument(document: PspdfDocument) { pdfDocument = document }
    }

    val document: PspdfDocument get() = pdfProject.pdfDocument()

    val toolbarActivity: ToolbarActivity? get() = host?.toolbarActivity

    fun toolbarActivity(): ToolbarActivity? = toolbarActivity

    fun findActivity(): Activity? = host?.activity ?: host?.fragment?.activity

    /** The editing mode of the viewer ("annotate", "redact", "protect"); null while it only shows the PDF. */
    var editingMode: String? = null
        private set

    private fun launch(block: suspend () -> Unit) {
        (findActivity() as? FragmentActivity)?.lifecycleScope?.launch { block() }
    }

    private fun pageOf(index: Int) = DesignPage(index.toLong(), project.id ?: project.fileName())

    private val documentListener = object : DocumentListener {
        override fun onDocumentSaved(document: PdfDocument) {
            val pages = (0 until document.pageCount).map(::pageOf)
            launch { DocumentSavedCleanup(pages)() }
        }
    }

    private val annotationUpdated: (Annotation) -> Unit = { annotation ->
        launch { PageUpdateTask(pageOf(annotation.pageIndex), this, annotation.pageIndex)() }
    }

    /** The SDK's document fragment showing [document]; its saves and page changes update the page renders. */
    var pdfFragment: PdfFragment? = null
        set(value) {
            field?.removeDocumentListener(documentListener)
            (field?.document?.annotationProvider as? AnnotationProviderImpl)?.updateListeners?.remove(annotationUpdated)
            field = value
            value?.document = document.pdfDocument
            value?.addDocumentListener(documentListener)
            (value?.document?.annotationProvider as? AnnotationProviderImpl)?.updateListeners?.add(annotationUpdated)
        }

    suspend fun offerEditingOptions(
        lockedAndCanBeUnlocked: Boolean, justUnlocked: Boolean, annotationsLocked: Boolean,
        unlockingFailed: Boolean, securityAction: SecurityAction?
    ) = OfferEditingOptionsCoroutine(this, lockedAndCanBeUnlocked, justUnlocked, annotationsLocked, unlockingFailed, securityAction).show()

    /** Puts the viewer in editing [mode]; a protected PDF only when Pro can unlock it. [onResult] says whether it did. */
    fun openPdfEditor(mode: String, onResult: (PspdfCoordinator, Boolean) -> Any?) {
        val opened = document.unlocked || canUnlockPdf()
        if (opened) editingMode = mode
        onResult(this, opened)
    }

    /** The annotate choice is made: the viewer annotates, unless it is already editing. */
    fun dismissAnnotationDialog() {
        if (editingMode == null) editingMode = "annotate"
    }

    suspend fun handleSecurityAction(action: SecurityAction) = openPdfEditor(action.name.lowercase()) { _, _ -> }

    /** Opens the file again with the project's password; the error when it can't be opened. */
    suspend fun reloadDocument(onLoaded: (PspdfCoordinator, Boolean) -> Any?): Throwable? = try {
        val activity = findActivity() ?: throw IllegalStateException("The PDF is no longer shown")
        pdfProject.setPdfDocument(PspdfDocument.load(activity, document.file, pdfProject.password(), document.name))
        pdfFragment = pdfFragment
        onLoaded(this, true)
        null
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        e
    }

    fun onDocumentLoadFailed(error: Throwable) {
        ErrorReporter.log("Could not open PDF ${project.title()}: $error")
        findActivity()?.let { Toast.makeText(it, R.string.could_not_open_pdf, Toast.LENGTH_LONG).show() }
    }

    /** Saves the PDF with the password and permissions of [options]; [andRerender] opens it again with them. */
    suspend fun saveWithOptions(options: DocumentSaveOptions, andRerender: Boolean) =
        SaveWithOptionsAction(applySaveOptions(options), this, document.pdfDocument, andRerender).run()

    /** Saves a copy of the PDF to [destination] and lists it in the library. */
    suspend fun saveAs(destination: Uri) {
        val context = findActivity() ?: return
        val output = if (destination.scheme == "file") File(destination.path!!).outputStream() else context.contentResolver.openOutputStream(destination)
        output?.use { out -> document.file.inputStream().use { it.copyTo(out) } }
        SaveListener(context, this, project.localPath()).onExported(destination)
    }

    /**
     * Exports the pages the user picks for [action] from the sheet [dialog], whose [proLabel] follows
     * the Pro unlock. The page selection must carry the returned tag.
     */
    fun exportSelectedPages(dialog: BottomSheetDialog, proLabel: TextView, action: PdfConvertService.Action): String {
        val listener = EditingEventListener(proLabel, this, dialog, Ref.ObjectRef<PdfConvertService.Action?>().apply { element = action })
        registerEvents(listener)
        dialog.setOnDismissListener { unregisterEvents(listener) }
        return "${project.requestPrefix()}${dialog.hashCode()}"
    }

    /** Registers a document saved or exported by the viewer, for [owner]. */
    class SaveListener(context: Context, val owner: PspdfCoordinator, var savedPath: String?) {
        val contextRef = WeakReference(context)

        suspend fun onExported(destinationUri: Uri) = onDocumentExported(destinationUri)

        /** The save ended: the project's screens are told when it [saved]; an [exported] copy is remembered as saved. */
        fun finishSave(saved: Boolean, exported: Boolean) {
            if (exported) savedPath = null
            if (saved) BusEvent(AppConfig.cmdUpdateProject, project = owner.project).post()
        }

        /** Lists the PDF at [path] (uploaded to [url], if it was) in the library again. */
        suspend fun addDocument(path: String, url: String?, owner: PspdfCoordinator, prefs: SharedPreferences = usagePrefs) {
            val project = Project.fromUrl(url ?: path, prefs)
            prefs.edit().putString("prefsKeyPathForUrl_${url ?: path}", path).apply()
            contextRef.get().cacheProject(project)
        }
    }

    companion object {
        /** A password or permission change is written as a new file, never incrementally. */
        @JvmStatic
        fun applySaveOptions(options: DocumentSaveOptions): DocumentSaveOptions =
            DocumentSaveOptions(options.password, options.permissions, incremental = false)

        /**
         * Opens [project]'s PDF in [activity] with the PDF SDK; null when it can't be opened (the SDK
         * refuses to start without a licence). The first time, the editing options are offered.
         */
        suspend fun open(activity: ToolbarActivity, project: Project): PspdfCoordinator? {
            val password = usagePrefs.getString(AppConfig.prefsPdfPasswordForPath + project.filePath(), null)?.let(Crypto::decrypt).orEmpty()
            val document = with(PspdfTools) { activity.getDocument(File(project.localPath()), password) } as? PspdfDocument
            if (document == null) {
                Toast.makeText(activity, R.string.could_not_open_pdf, Toast.LENGTH_LONG).show()
                return null
            }
            val coordinator = PspdfCoordinator(Host(activity, null, isPdfViewer = true), project, PdfProject(password, document))
            coordinator.pdfFragment = PdfFragment().also { activity.supportFragmentManager.beginTransaction().add(android.R.id.content, it).commitNow() }
            if (!defaultPrefs().getBoolean(AppConfig.prefsSeenPdfEditingOptions, false))
                coordinator.offerEditingOptions(!document.unlocked && !canUnlockPdf(), false, !document.unlocked, false, null)
            return coordinator
        }
    }
}
