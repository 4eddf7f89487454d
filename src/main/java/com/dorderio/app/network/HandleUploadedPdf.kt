/*
 * Decides what happens to an uploaded PDF once its action is known. run reads options from the
 * intent extras and builds a pending intent that reopens the app at the convert screen for this
 * url. It may post an action-required notification whose button uses that intent. When the user
 * still has to choose options, run stops there. Otherwise it loads the project off the main thread
 * and hands it to ProcessUploadedProject. Early exits cover the older service handling the file
 * itself and a one-page PDF that was asked to be split.
 */
package com.dorderio.app.network

import android.app.PendingIntent
import android.content.Intent
import androidx.core.app.NotificationCompat
import com.dorderio.app.RedirectActivity
import com.dorderio.app.fragments.ConversionPrefs
import com.dorderio.app.model.FileAction
import com.dorderio.app.model.Project
import com.dorderio.app.utilities.RedirectTarget
import com.dorderio.app.utilities.usagePrefs
import com.dorderio.app.utilities.withProject
import com.dorderio.core.base.formattedString
import com.dorderio.core.base.localizedString
import com.dorderio.core.util.intentFor
import com.dorderio.core.util.ioContext
import com.dorderio.core.util.pendingIntentFlags
import com.fluer.app.R
import kotlinx.coroutines.withContext
import java.io.File

internal object HandleUploadedPdf {

    /**
     * Each button uses the action's title and its own icon, except that JPG and PNG share one;
     * every button fires the same pending intent.
     */
    private fun addActionButton(action: PdfConvertService.Action, intent: PendingIntent, builder: NotificationCompat.Builder) {
        when (action) {
            PdfConvertService.Action.SPLIT_PDF -> builder.addAction(R.drawable.ic_call_split_24dp, action.title(), intent)
            PdfConvertService.Action.MERGE_PDF  -> builder.addAction(R.drawable.ic_call_merge_24dp, action.title(), intent)
            PdfConvertService.Action.SHRINK_PDF -> builder.addAction(R.drawable.ic_shrink_file_24dp, action.title(), intent)
            PdfConvertService.Action.PDF_TO_DOC -> builder.addAction(R.drawable.ic_insert_drive_file_24dp, action.title(), intent)
            PdfConvertService.Action.PDF_TO_JPG -> builder.addAction(R.drawable.ic_photo_library_24dp, action.title(), intent)
            PdfConvertService.Action.PDF_TO_PNG -> builder.addAction(R.drawable.ic_photo_library_24dp, action.title(), intent)
        }
    }

    suspend fun run(
        service: PdfConvertService,
        intent: Intent,
        path: String,
        action: PdfConvertService.Action,
        pageCount: Int,
        url: String,
        name: String
    ) {
        val prefs = usagePrefs()
        // Hard-limit splitting counts only on the new PDF service, even when the extra is set.
        val splitByHardLimit = intent.getBooleanExtra("argSplitByHardLimit", false) && service.usesNewPdfService()
        val pages = intent.getIntArrayExtra("PAGES")
        val zip = intent.getBooleanExtra("zip", false)
        val shrink = intent.getBooleanExtra("shrink", false)
        val shareToPackage = intent.getStringExtra("SHARE_TO_PACKAGE")
        val shareToComponent = intent.getStringExtra("SHARE_TO_COMPONENT")

        ConversionPrefs.clear("prefsKeyPdfConversionForPath_", path, prefs)

        // Whether the user still has to choose options in the app before the conversion can start
        val requiresUserAction = when (action) {
            // A split waits for the user only when no pages were passed and no hard-limit split
            // was asked for.
            PdfConvertService.Action.SPLIT_PDF -> pages == null && !splitByHardLimit
            PdfConvertService.Action.MERGE_PDF -> true
            PdfConvertService.Action.SHRINK_PDF,
            PdfConvertService.Action.PDF_TO_DOC -> false
            // An image export without PAGES waits for the user only if there is more than one
            // page, so a 1-page PDF converts at once.
            PdfConvertService.Action.PDF_TO_JPG,
            PdfConvertService.Action.PDF_TO_PNG -> pages == null && pageCount > 1
        }

        // The same url-derived id serves as the pending intent's request code and is passed to
        // handledBeforeConversion below.
        val requestCode = NotificationService.notificationId(url)
        val piAction = PendingIntent.getActivity(service, requestCode, service.intentFor<RedirectActivity>(
            "index" to RedirectTarget.CONVERT.ordinal,
            "item" to url,
            "argAction" to action.name
        ), pendingIntentFlags())

        // On the older service, handledBeforeConversion may take over the file, in which case
        // nothing else runs.
        if (!service.usesNewPdfService()) {
            if (service.handledBeforeConversion(service.showProgress, pageCount, url, File(path), service.sourceName, requestCode))
                return
        }

        // This is reached only by a split with no pages and no hard-limit split; with fewer than 2
        // pages the split is refused and processing ends as failed.
        if (action == PdfConvertService.Action.SPLIT_PDF && requiresUserAction && pageCount < 2) {
            service.removeNotification(path)
            service.notifyFailure(null, url, localizedString(R.string.pdf_has_only_one_page_and_cannot_be_split),
                name, FileAction.UPLOAD_OTHER)
            service.finishProcessing(url, false)
            return
        }

        // Merges, and every action on the new service, prepare the local project from path before
        // any notification is posted.
        if (action == PdfConvertService.Action.MERGE_PDF || service.usesNewPdfService())
            Project.prepareLocal(path, service, prefs)

        // A hard-limit split posts no action-required notification, because it goes straight on to
        // SplitUploadedPdf.
        if (!splitByHardLimit || action != PdfConvertService.Action.SPLIT_PDF) {
            val title = formattedString(R.string.action_required_for_s, name)
            service.notifyActionRequired(
                url, title,
                fileAction = action.fileAction(),
                contentIntent = piAction,
                requiresUserAction = requiresUserAction
            ) { b ->
                addActionButton(action, piAction, b)
            }
        }

        // The user continues through piAction from the notification, so the progress ends here.
        if (requiresUserAction) {
            FinishUploadedPdf.run(service, path, url)
            return
        }

        // ConvertUploadedProject.load runs on ioContext, and run resumes on its own context
        // afterwards.
        val project = withContext(ioContext) {
            ConvertUploadedProject.load(intent, url, prefs, name, path)
        }

        // withProject hands the project to ProcessUploadedProject, which also covers a null
        // project by asking for a re-upload.
        withProject(service, project, onFailure = null) { p ->
            ProcessUploadedProject.run(
                splitByHardLimit, action, service, path, url, pages, pageCount, prefs,
                shareToPackage, shareToComponent, zip, name, shrink, intent, p
            )
        }
    }

}
