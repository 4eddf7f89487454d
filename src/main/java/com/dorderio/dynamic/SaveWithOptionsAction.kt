package com.dorderio.dynamic

import android.view.View
import com.dorderio.app.model.BusEvent
import com.dorderio.app.utilities.openPdf
import com.dorderio.app.utilities.usagePrefs
import com.dorderio.core.base.colorOf
import com.dorderio.core.base.set
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.util.Crypto
import com.fluer.app.R
import com.pspdfkit.document.DocumentSaveOptions
import com.pspdfkit.document.PdfDocument
import java.io.File
import java.lang.ref.WeakReference

/**
 * Saves a PDF document of a [PspdfCoordinator] with the given save options.
 */
class SaveWithOptionsAction(
    private val saveOptions: DocumentSaveOptions,
    private val coordinator: PspdfCoordinator,
    private val document: PdfDocument,
    private val andRerender: Boolean,
) {
    /**
     * Entry point for executing the save operation.
     * Behaviour:
     *  - Applies provided password or clears it
     *  - Optionally reloads document with new security settings
     *  - Saves the document and may offer saving it to downloads
     */
    suspend fun run() {
        // Apply updated password to PDF project for subsequent loads.
        val password = saveOptions.password

        // A null password is set here as an empty string, while the prefs entry below is removed
        // only for null.
        coordinator.pdfProject.setPassword(password.orEmpty())

        val path = coordinator.project.filePath()

        val file = File(path)

        val noPermissions = saveOptions.permissions.isEmpty()

        // Load the file again first when no permissions are set.
        if (noPermissions) {
            // Without an activity the run stops here, before the password is remembered, any event
            // is posted or anything is saved.
            val activity = coordinator.toolbarActivity() ?: return
            PspdfDocument.load(activity, file, null, coordinator.project.fileName())
        }

        // Update project's underlying PspdfDocument with new password state.
        coordinator.pdfProject.setPdfDocument(PspdfDocument(
            coordinator.toolbarActivity() ?: return,
            file,
            coordinator.project.fileName(),
            password?.isEmpty() == true,
            document
        ))

        // Remember the encrypted password for this path, or forget it.
        if (password != null) {
            // The key is scoped to the file path, so each file keeps its own encrypted password;
            // an empty but non-null password is still stored, not removed.
            usagePrefs.set("prefsKeyPdfPasswordForPath_${coordinator.project.filePath()}", Crypto.encrypt(password))
        } else {
            usagePrefs.edit().remove("prefsKeyPdfPasswordForPath_${coordinator.project.filePath()}").apply()
        }

        // Notify that the project was updated.
        if (!andRerender)
            BusEvent("cmdUpdateProject", project = coordinator.project).post()

        // Hide it in the activity, or in the current screen when there is no activity.
        coordinator.host?.toolbarActivity?.setToolbarVisibility(View.GONE) ?: (coordinator.host?.currentFragment as? ScreenFragment)?.setToolbarVisibility(View.GONE)

        // The second argument reaches the prompt as its andRerender flag; the prompt appears only
        // when it is true and permissions were set.
        val saveToDownloadsPrompt = SaveWithOptionsFunction(noPermissions)

        // Reload with new security; a failed reload skips saving.
        if (andRerender) {
            // A non-null result is treated as a load error.
            val reloadErr = coordinator.reloadDocument(saveToDownloadsPrompt)

            if (reloadErr != null) {
                coordinator.onDocumentLoadFailed(reloadErr)
                return
            }
        }

        // Perform actual save, then offer saving to downloads.
        coordinator.pdfFragment?.save()

        // Always passes true, so after a completed save the prompt depends only on whether
        // permissions were set.
        saveToDownloadsPrompt(coordinator, true)
    }

    companion object {
        /**
         * Opens the project of the passed coordinator, but only while the weak reference still
         * resolves.
         */
        private fun rerenderPdf(coordinatorRef: WeakReference<PspdfCoordinator>, coordinator: PspdfCoordinator) {
            coordinatorRef.get()?.let {
                it.toolbarActivity()?.openPdf(coordinator.project)
            }
        }

        internal fun showSaveToDownloadsPrompt(
            noPermissions: Boolean,
            coordinator: PspdfCoordinator,
            andRerender: Boolean,
        ) {
            if (andRerender && !noPermissions) {
                val coordinatorRef = WeakReference(coordinator)

                // Offer explicit export path.
                val onDone: () -> Unit = {
                    coordinatorRef.get()?.let { rerenderPdf(coordinatorRef, it) }
                }

                // The same done action and downloads label go to whichever target accepts them
                // first.
                val sf = coordinator.host?.currentFragment as? ScreenFragment

                // Fall back to the activity when there is no screen or it shows nothing.
                if (sf == null || sf.setToolbarAction(R.string.done, color = colorOf(sf, R.color.green), actionText = R.string.save_to_downloads, actionView = onDone) == null)
                    coordinator.host?.toolbarActivity?.let {
                        it.setToolbarAction(R.string.done, color = colorOf(it, R.color.green), actionText = R.string.save_to_downloads, actionView = onDone)
                    }
            }
        }
    }
}

/** The save-to-downloads prompt under the name its adapter, [SaveWithOptionsFunction], calls. */
object `PspdfCoordinator$saveWithOptions$1$1$1` {
    @JvmStatic
    fun showSaveToDownloadsPrompt(noPermissions: Boolean, coordinator: PspdfCoordinator, andRerender: Boolean): Any =
        SaveWithOptionsAction.showSaveToDownloadsPrompt(noPermissions, coordinator, andRerender)
}
