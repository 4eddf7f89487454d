/*
 * Waits for one page-selection result tied to a single project export, then starts the matching
 * export service. start creates a handler and subscribes it to the event bus. onEventMainThread
 * unsubscribes it on the first matching selected or cancelled event, so each handler reacts once.
 * The activity is held weakly, so a result that arrives after the activity is gone is dropped
 * after unsubscribing.
 */
package com.dorderio.app.utilities

import com.dorderio.app.model.BusEvent
import com.dorderio.app.model.Project
import com.dorderio.app.network.DownloadProjectService
import com.dorderio.app.network.Format
import com.dorderio.app.network.PdfExportService
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.util.ToastUtils
import com.dorderio.core.util.launchService
import com.fluer.app.R
import java.lang.ref.WeakReference

class ExportHandler private constructor(activity: ToolbarActivity, val project: Project, val url: String, val format: ExportFormat) {
    companion object {
        fun start(activity: ToolbarActivity, project: Project, url: String, format: ExportFormat) {
            ExportHandler(activity, project, url, format).let { handler ->
                subscribe(handler)
            }
        }
    }

    private val activityRef = WeakReference(activity)

    fun onEventMainThread(event: BusEvent) {
        when {
            // An event matches either by url in text or by the project's hashCode in number. The
            // selected pages must arrive in event.data as an IntArray; any other type throws on
            // the cast.
            event.command == "cmdPagesSelected" && event.text == url || event.command == "cmdNotifySharedLove" && event.number == project.hashCode() -> {
                unsubscribe(this)

                val pages = event.data as IntArray
                val activity = activityRef.get() ?: return

                // An empty page list is treated as a cancelled request and only shows a toast.
                if (pages.isEmpty()) {
                    ToastUtils.show(activity, R.string.request_cancelled)
                } else {
                    if (project.isPdf) {
                        activity.launchService(
                            PdfExportService.createIntent(
                                activity, project, url,
                                project.title,
                                format, pages
                            )
                        )
                    } else {
                        // This uses the ExportFormat name after its variant. For example,
                        // SMALL_PDF maps to Format PDF.
                        val f = Format.valueOf(format.name.substringAfter('_'))
                        val type = f.type()

                        val startIntent = DownloadProjectService.createIntent(activity, project, f, type, false, pages)
                        activity.launchService(
                            DownloadProjectService.prepareIntent(startIntent, format == ExportFormat.SMALL_PDF, format == ExportFormat.PDF)
                        )
                    }
                }
            }
            // Cancellation only unsubscribes, with no message to the user.
            event.command == "cmdPagesSelectionCancelled" && event.text == url || event.command == "cmdShareLoveCancelled" && event.number == project.hashCode() ->
                unsubscribe(this)
        }
    }
}
