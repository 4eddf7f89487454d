/*
 * Splits an uploaded PDF into chunks of up to 200 pages and registers each written file with the
 * download manager. The loop stops at the first chunk that splitPdf fails on and reports a
 * failure. The progress is then finished on the UI context. The files written so far are handed to
 * OnDownload for sharing.
 */
package com.dorderio.app.network

import android.content.Intent
import android.content.SharedPreferences
import com.dorderio.app.model.FileAction
import com.dorderio.app.model.Project
import com.dorderio.app.utilities.ExportFormat
import com.dorderio.app.utilities.splitPdf
import com.dorderio.app.utilities.toUploadType
import com.dorderio.core.base.formattedString
import com.dorderio.core.util.downloadManager
import com.dorderio.core.util.uiContext
import com.fluer.app.R
import kotlinx.coroutines.withContext
import java.io.File

internal object SplitUploadedPdf {

    suspend fun run(
        project: Project,
        shareToPackage: String?,
        shareToComponent: String?,
        zip: Boolean,
        service: PdfConvertService,
        pageCount: Int,
        path: String,
        prefs: SharedPreferences,
        intent: Intent,
        url: String,
        name: String
    ) {
        var failed = false
        val resultPaths = mutableListOf<File>()
        val onDownload = OnDownload(project, null, shareToPackage, shareToComponent, Format.PDF, null, zip, false)
        val manager = downloadManager(service)

        // Split into separate files of at most 200 pages each
        for (i in 0 until pageCount step 200) {
            val savePath = project.exportName()
            // Example: 450 pages give chunks 0–199, 200–399 and 400–449, with the last one cut at
            // pageCount.
            val pageIndices = (i until minOf(i + 200, pageCount)).toList().toIntArray()
            val newFile = splitPdf(
                service, File(path), savePath, project, pageIndices = pageIndices, prefs = prefs
            )

            // Chunks written before the failure stay in resultPaths, so they are still passed on
            // below.
            if (newFile == null) {
                failed = true
                break
            } else {
                resultPaths += newFile
                OnDownload.registerDownload(
                    manager, newFile,
                    description = ExportFormat.PDF.description(),
                    mimeType = toUploadType(ExportFormat.PDF.extension())!!
                )
            }
        }

        if (failed) {
            service.notifyFailure(
                intent, url, formattedString(R.string.failed_to_process_s, name),
                null, FileAction.CONTACT
            )
        }

        // FinishUploadedPdf runs on uiContext because this code is called from workContext.
        withContext(uiContext) {
            FinishUploadedPdf.run(service, path, url)
        }

        // The last argument is null for shared projects and 0 for all others.
        onDownload.start(service, project.title(), url, ExportFormat.PDF.fileNameFor(url), prefs, resultPaths.map { it.path }, if (project.isShared()) null else 0L)
    }

}
