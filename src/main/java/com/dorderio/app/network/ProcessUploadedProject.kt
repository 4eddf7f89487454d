/*
 * Takes an uploaded PDF project into its final step. With hard-limit splitting on a split action,
 * it splits on workContext through SplitUploadedPdf. For any other non-null project it ends the
 * progress, stores share settings under a per-file key, and starts a PdfExportService export. A
 * null project ends with an upload-again error.
 */
package com.dorderio.app.network

import android.content.Intent
import android.content.SharedPreferences
import com.dorderio.app.model.FileAction
import com.dorderio.app.model.Project
import com.dorderio.core.base.editor
import com.dorderio.core.base.localizedString
import com.dorderio.core.util.startExport
import com.dorderio.core.util.toJson
import com.dorderio.core.util.workContext
import com.fluer.app.R
import kotlinx.coroutines.withContext

internal object ProcessUploadedProject {

    suspend fun run(
        splitByHardLimit: Boolean,
        action: PdfConvertService.Action,
        service: PdfConvertService,
        path: String,
        url: String,
        pages: IntArray?,
        pageCount: Int,
        prefs: SharedPreferences,
        shareToPackage: String?,
        shareToComponent: String?,
        zip: Boolean,
        name: String,
        shrink: Boolean,
        intent: Intent,
        project: Project?
    ) {
        if (splitByHardLimit && action == PdfConvertService.Action.SPLIT_PDF && project != null) {
            withContext(workContext) {
                SplitUploadedPdf.run(
                    project, shareToPackage, shareToComponent, zip, service, pageCount, path, prefs, intent, url, name
                )
            }
        } else if (project != null) {
            // The current tag's notification is cancelled silently before the url's progress is
            // marked finished.
            service.currentTag?.let {
                service.cancelNotification(it, notify = false)
            }

            service.removeNotification(path)
            service.finishProcessing(url, true)

            // Example: pageCount 3 with no pages gives [0, 1, 2].
            val pagesToExport = pages ?: // Assume hard default of all pages when not specified
                (0 until pageCount).toList().toIntArray()

            val undoFormat = action.exportFormat()!!
            // Remembers how to share the result once the export has been downloaded
            val key = "prefsKeyShareAfterDownload_" + undoFormat.fileNameFor(url)
            val onDownload = OnDownload(
                project,
                pagesToExport.toList(),
                shareToPackage,
                shareToComponent,
                when (action) {
                    // The three PDF-producing actions share Format.PDF, while the image and DOC
                    // actions map to their own formats.
                    PdfConvertService.Action.SPLIT_PDF,
                    PdfConvertService.Action.MERGE_PDF,
                    PdfConvertService.Action.SHRINK_PDF -> Format.PDF

                    PdfConvertService.Action.PDF_TO_JPG -> Format.JPG
                    PdfConvertService.Action.PDF_TO_PNG -> Format.PNG
                    PdfConvertService.Action.PDF_TO_DOC -> Format.DOC
                },
                null,
                zip,
                false
            )
            prefs.editor().putString(key, toJson(onDownload)).apply()

            // shrink is passed only for split actions, so a shrink flag on any other action is
            // ignored here.
            service.startExport(
                PdfExportService.createIntent(
                    service, project, url, name, action.exportFormat(), pagesToExport,
                    shrink = action == PdfConvertService.Action.SPLIT_PDF && shrink
                )
            )
        } else {
            // No project could be loaded, so the user is asked to upload again and processing ends
            // as failed.
            service.removeNotification(path)
            service.notifyError(
                null,
                url,
                localizedString(R.string.please_upload_the_file_again),
                R.string.the_selected_file_seems_to_be_missing,
                FileAction.UPLOAD_AGAIN
            )
            service.finishProcessing(url, false)
        }
    }
}
