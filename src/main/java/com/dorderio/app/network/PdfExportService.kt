package com.dorderio.app.network

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.dorderio.app.Dorderio
import com.dorderio.app.model.Project
import com.dorderio.app.utilities.ExportFormat
import com.dorderio.app.utilities.projectFromIntent
import com.dorderio.app.utilities.splitPdf
import com.dorderio.app.utilities.toUploadType
import com.dorderio.app.utilities.usagePrefs
import com.dorderio.core.base.localizedString
import com.dorderio.core.util.downloadManager
import com.dorderio.core.util.ioContext
import com.fluer.app.R
import com.google.gson.Gson
import java.io.File
import java.io.IOException
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONObject

/**
 * Exports pages of a project's PDF into a file in the given format and lists it in the downloads; the
 * share-after-download entry kept under "prefsKeyShareAfterDownload_" + the file name says what follows.
 * PDF exports are written on the device; the other formats (and a shrunk PDF) come from the server's converter,
 * which takes the upload at the url, and are downloaded into the export folder.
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
        val shrink = format == ExportFormat.SMALL_PDF || intent.getBooleanExtra(EXTRA_SHRINK, false)
        running++
        notifyProgress(url, name, indeterminate = true)
        scope.launch {
            val save = File(project.exportName()).resolveSibling(format.fileNameFor(url))
            val files = if (format == ExportFormat.PDF && !shrink) project.path?.let {
                listOfNotNull(splitPdf(this@PdfExportService, File(it), save.path, project, pages, usagePrefs()))
            } else convert(url, format, pages, shrink, save.parentFile!!)
            running--
            cancelNotification(url, notify = false)
            if (files.isNullOrEmpty()) {
                notifyMessage(url, localizedString(R.string.we_could_not_process_your_request_at_this_time)) { it.setContentText(name) }
            } else {
                for (file in files) OnDownload.registerDownload(downloadManager(this@PdfExportService), file, format.description(), toUploadType(file.extension)!!)
                val onDownload = usagePrefs().getString("prefsKeyShareAfterDownload_" + format.fileNameFor(url), null)
                    ?.let { Gson().fromJson(it, OnDownload::class.java) }
                onDownload?.start(this@PdfExportService, name, url, format.fileNameFor(url), usagePrefs(), files.map { it.path }, 0L)
            }
            if (!isInProgress) stopSelf()
        }
    }

    /**
     * Has the server's converter make [format] files of [pages] of the upload at [url] ([shrink]: its images made
     * smaller) and downloads them into [dir] under the names it gave; null when it can't.
     */
    private suspend fun convert(url: String, format: ExportFormat, pages: IntArray, shrink: Boolean, dir: File): List<File>? = try {
        val params = JSONObject().put("url", url).put("format", format.extension()).put("pages", JSONArray(pages)).put("shrink", shrink)
        val urls = (ApiRequest.request(ApiImpl(this), "pdf/convert", method = MethodType.POST, params = params).takeIf { it.success }?.data as? JSONObject)
            ?.optJSONArray("urls")
        urls?.let { withContext(ioContext) {
            List(it.length()) { i ->
                Dorderio.httpClient.newCall(Request.Builder().url(it.getString(i)).build()).execute().use { response ->
                    if (!response.isSuccessful) throw IOException("HTTP ${response.code} for ${it.getString(i)}")
                    File(dir, Uri.decode(it.getString(i).substringAfterLast('/'))).apply { outputStream().use { out -> response.body!!.byteStream().copyTo(out) } }
                }
            }
        } }
    } catch (e: IOException) {
        null
    }

    companion object {
        const val EXTRA_URL = "item"
        const val EXTRA_NAME = "name"
        const val EXTRA_FORMAT = "format"
        const val EXTRA_PAGES = "PAGES"
        const val EXTRA_SHRINK = "shrink"

        fun createIntent(context: Context, project: Project, url: String, name: String?, format: ExportFormat?, pages: IntArray, shrink: Boolean = false): Intent =
            Intent(context, PdfExportService::class.java)
                .putExtra("argProject", project.serialize())
                .putExtra(EXTRA_URL, url)
                .putExtra(EXTRA_NAME, name)
                .putExtra(EXTRA_FORMAT, format?.name)
                .putExtra(EXTRA_PAGES, pages)
                .putExtra(EXTRA_SHRINK, shrink)
    }
}
