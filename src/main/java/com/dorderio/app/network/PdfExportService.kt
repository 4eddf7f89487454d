package com.dorderio.app.network

import android.content.Context
import android.content.Intent
import com.dorderio.app.model.Project
import com.dorderio.app.utilities.ExportFormat
import com.dorderio.app.utilities.projectFromIntent
import com.dorderio.app.utilities.splitPdf
import com.dorderio.app.utilities.toUploadType
import com.dorderio.app.utilities.usagePrefs
import com.dorderio.core.base.localizedString
import com.dorderio.core.util.downloadManager
import com.fluer.app.R
import com.google.gson.Gson
import java.io.File
import kotlinx.coroutines.launch

/**
 * Exports pages of a project's PDF into a file in the given format and lists it in the downloads; the
 * share-after-download entry kept under "prefsKeyShareAfterDownload_" + the file name says what follows.
 * PDF exports are written on the device; the other formats need the server's converter, and fail here.
 */
class PdfExportService : NotificationService() {
    private var running = 0

    override val isInProgress: Boolean get() = running > 0
    override val title: String get() = localizedString(R.string.saving)

    override fun handleIntent(intent: Intent) {
        val project = projectFromIntent(intent) ?: return
        val url = intent.getStringExtra(EXTRA_URL) ?: return
        val name = intent.getStringExtra(EXTRA_NAME) ?: project.title()
        val format = intent.getStringExtra(EXTRA_FORMAT)?.let { ExportFormat.valueOf(it) } ?: ExportFormat.PDF
        val pages = intent.getIntArrayExtra(EXTRA_PAGES) ?: intArrayOf()
        running++
        notifyProgress(url, name, indeterminate = true)
        scope.launch {
            val file = project.path?.takeIf { format == ExportFormat.PDF || format == ExportFormat.SMALL_PDF }?.let {
                splitPdf(this@PdfExportService, File(it), File(project.exportName()).resolveSibling(format.fileNameFor(url)).path, project, pages, usagePrefs())
            }
            running--
            cancelNotification(url, notify = false)
            if (file == null) {
                notifyMessage(url, localizedString(R.string.we_could_not_process_your_request_at_this_time)) { it.setContentText(name) }
            } else {
                OnDownload.registerDownload(downloadManager(this@PdfExportService), file, format.description(), toUploadType(format.extension())!!)
                val onDownload = usagePrefs().getString("prefsKeyShareAfterDownload_" + format.fileNameFor(url), null)
                    ?.let { Gson().fromJson(it, OnDownload::class.java) }
                onDownload?.start(this@PdfExportService, name, url, format.fileNameFor(url), usagePrefs(), listOf(file.path), 0L)
            }
            if (!isInProgress) stopSelf()
        }
    }

    companion object {
        const val EXTRA_URL = "item"
        const val EXTRA_NAME = "name"
        const val EXTRA_FORMAT = "format"
        const val EXTRA_PAGES = "PAGES"
        const val EXTRA_SHRINK = "shrink"

        fun createIntent(context: Context, project: Project, url: String, name: String, format: ExportFormat?, pages: IntArray, shrink: Boolean = false): Intent =
            Intent(context, PdfExportService::class.java)
                .putExtra("argProject", project.serialize())
                .putExtra(EXTRA_URL, url)
                .putExtra(EXTRA_NAME, name)
                .putExtra(EXTRA_FORMAT, format?.name)
                .putExtra(EXTRA_PAGES, pages)
                .putExtra(EXTRA_SHRINK, shrink)
    }
}
