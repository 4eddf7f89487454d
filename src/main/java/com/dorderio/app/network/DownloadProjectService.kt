/*
 * Reads a design and its export options from an intent, POSTs them to the server's export
 * endpoint, then either starts the download of the file the server made or posts a failure event.
 * A counter of exports under way drives isInProgress, so the service stops itself only once the
 * last launched export has ended. handleIntent runs on the main thread and its coroutine runs in
 * the base class's main-dispatcher scope, so both changes to the counter happen on the main
 * thread.
 */
package com.dorderio.app.network

import android.content.Context
import android.content.Intent
import com.dorderio.app.activity.main.FileDownloadStarter
import com.dorderio.app.model.BusEvent
import com.dorderio.app.utilities.projectFromIntent
import com.dorderio.core.base.localizedString
import com.fluer.app.R
import java.io.IOException
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

/**
 * Has the server export pages of a design in a format, then downloads the file it made (see
 * [FileNotificationService]). A failed export goes out as "cmdFileDownloadFailed".
 */
class DownloadProjectService : NotificationService() {
    private var running = 0

    override val isInProgress: Boolean get() = running > 0
    override val title: String get() = localizedString(R.string.saving)

    override fun handleIntent(intent: Intent) {
        val project = projectFromIntent(intent) ?: return
        // The extra must hold a Format constant's name, as createIntent writes it; a missing extra
        // returns before any notification is shown.
        val format = Format.valueOf(intent.getStringExtra(EXTRA_FORMAT) ?: return)
        // The extension is the EXTRA_TYPE extra, or else the format's lowercase name, so a PDF
        // export of "Poster" with no type becomes "Poster.pdf". This name is also the notification
        // tag.
        val name = "${project.title()}.${intent.getStringExtra(EXTRA_TYPE) ?: format.type()}"
        // Missing pages send an empty array; shrink and pdf stay false unless prepareIntent set
        // them on the intent.
        val params = JSONObject().put("format", format.type()).put("pages", JSONArray(intent.getIntArrayExtra(EXTRA_PAGES) ?: intArrayOf()))
            .put("shrink", intent.getBooleanExtra(EXTRA_SHRINK, false)).put("pdf", intent.getBooleanExtra(EXTRA_PDF, false))
        // Counted before the coroutine starts, so isInProgress is already true while the call is
        // pending.
        running++
        notifyProgress(name, name, indeterminate = true)
        scope.launch {
            val response = try {
                ApiRequest.request(ApiImpl(this@DownloadProjectService), "brand/designs/${project.id}/exports", method = MethodType.POST, params = params)
            } catch (e: IOException) {
                null
            }
            // The counter drops before the check below, so the last export to finish sees nothing
            // in progress.
            running--
            cancelNotification(name, notify = false)
            // Only a 2xx answer whose data is a JSONObject counts as an export; any other status
            // or data type takes the failure path.
            val export = response?.takeIf { it.success }?.data as? JSONObject
            // A missing or zero "size" becomes null, so the download is started without a known
            // size.
            if (export == null) BusEvent("cmdFileDownloadFailed", text = project.url, extraText = name).post()
            else FileDownloadStarter(export.getString("url"), name)(export.optLong("size").takeIf { it > 0 })
            if (!isInProgress) stopSelf()
        }
    }

    companion object {
        const val EXTRA_FORMAT = "format"
        const val EXTRA_TYPE = "type"
        const val EXTRA_PAGES = "PAGES"
        const val EXTRA_OPEN = "open"
        const val EXTRA_SHRINK = "shrink"
        const val EXTRA_PDF = "pdf"

        fun createIntent(context: Context, project: com.dorderio.app.model.Project, format: Format, type: String, openAfter: Boolean, pages: IntArray): Intent =
            Intent(context, DownloadProjectService::class.java)
                .putExtra("argProject", project.serialize())
                .putExtra(EXTRA_FORMAT, format.name)
                .putExtra(EXTRA_TYPE, type)
                .putExtra(EXTRA_OPEN, openAfter)
                .putExtra(EXTRA_PAGES, pages)

        /** Marks the export as a shrunk file ([shrink]) and as a PDF document ([pdf]). */
        fun prepareIntent(intent: Intent, shrink: Boolean, pdf: Boolean): Intent =
            intent.putExtra(EXTRA_SHRINK, shrink).putExtra(EXTRA_PDF, pdf)
    }
}
