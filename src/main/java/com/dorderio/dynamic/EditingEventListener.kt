/*
 * Reacts to bus events for an export bottom sheet. A Pro unlock refreshes the label. A page
 * selection tagged for this sheet starts an export of those pages in the chosen format. A
 * cancelled selection clears the chosen action.
 */
package com.dorderio.dynamic

import android.widget.TextView
import com.dorderio.app.model.BusEvent
import com.dorderio.app.network.PdfConvertService
import com.dorderio.app.network.PdfExportService
import com.dorderio.core.util.dismissSafely
import com.dorderio.core.util.startExport
import com.dorderio.core.util.updateProLabel
import com.google.android.material.bottomsheet.BottomSheetDialog
import kotlin.jvm.internal.Ref

class EditingEventListener(
    val view: TextView,
    val coordinator: PspdfCoordinator,
    val dialog: BottomSheetDialog,
    val actionRef: Ref.ObjectRef<PdfConvertService.Action?>
) {
    fun onEventMainThread(event: BusEvent) {
        when (event.command) {
            "cmdNotifyProUnlocked" ->
                view.updateProLabel(null)
            "cmdPagesSelected" ->
                if (event.text == "${coordinator.project.requestPrefix()}${dialog.hashCode()}") {
                    val pageIndices = event.data as IntArray
                    coordinator.findActivity()?.let { activity ->
                        // Without a selected action or export format the sheet stays open
                        val format = actionRef.element?.exportFormat() ?: return
                        activity.startExport(PdfExportService.createIntent(activity, coordinator.project, coordinator.project.localPath(), coordinator.project.title(), format, pageIndices))
                    }
                    // This is also reached when no activity is found, so the sheet closes without
                    // exporting.
                    dialog.dismissSafely()
                }
            "cmdPagesSelectionCancelled" ->
                if (event.text == "${coordinator.project.requestPrefix()}${dialog.hashCode()}")
                    actionRef.element = null
        }
    }
}
