/*
 * ProUnlockedEventListener waits for the Pro unlock bus event and then refreshes the state of the
 * selected editing option, checking annotate before search.
 */
package com.dorderio.dynamic

import android.view.View
import android.widget.TextView
import com.dorderio.app.model.BusEvent
import com.dorderio.app.utilities.unregisterEvents

/** Told when Pro is unlocked, while registered with addProUnlockedListener. */
fun interface ProUnlockedListener {
    fun onProUnlocked()
}

class ProUnlockedEventListener(
    val annotateView: View,
    val searchView: View,
    val statusLabel: TextView,
    val allowAnnotate: Boolean,
    val allowSearch: Boolean
) {

    fun onEventMainThread(event: BusEvent) {
        when (event.command) {
            "cmdNotifyProUnlocked" -> {
                // Unregistering first makes the listener handle only the first unlock event it
                // receives.
                unregisterEvents(this)
                // With neither view selected, no option is refreshed; both branches pass true as
                // the last argument.
                if (annotateView.isSelected)
                    OfferEditingOptionsCoroutine.updateOptionState(annotateView, statusLabel, allowAnnotate, allowSearch, true)
                else if (searchView.isSelected)
                    OfferEditingOptionsCoroutine.updateOptionState(searchView, statusLabel, allowAnnotate, allowSearch, true)
            }
        }
    }
}
