package com.dorderio.dynamic

import android.view.View
import android.widget.TextView
import com.dorderio.app.model.BusEvent
import com.dorderio.app.utilities.unregisterEventListener

class ProUnlockedListener(
    val annotateView: View,
    val searchView: View,
    val statusLabel: TextView,
    val allowAnnotate: Boolean,
    val allowSearch: Boolean
) {

    fun onEventMainThread(event: BusEvent) {
        when (event.type) {
            "cmdNotifyProUnlocked" -> {
                // Unregisters on the first unlock, so later unlock events are ignored.
                unregisterEventListener(this)
                // Only the selected option is refreshed; annotate wins if both are selected, and
                // nothing changes if neither is.
                if (annotateView.isSelected)
                    EditingOptionsSheet.setOptionState(annotateView, statusLabel, allowAnnotate, allowSearch, true)
                else if (searchView.isSelected)
                    EditingOptionsSheet.setOptionState(searchView, statusLabel, allowAnnotate, allowSearch, true)
            }
        }
    }
}
