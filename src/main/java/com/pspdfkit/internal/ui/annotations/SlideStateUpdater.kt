/*
 * Stores one item's slide state in the shared observable map, replacing any earlier entry; both
 * drop effects later set every entry back to NONE.
 */
package com.pspdfkit.internal.ui.annotations

import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.pspdfkit.internal.ui.composables.SlideState
import com.pspdfkit.internal.views.outline.annotations.ListItem

internal class SlideStateUpdater(
    private val slideStates: SnapshotStateMap<ListItem, SlideState>
) : (ListItem, SlideState) -> Unit {

    override fun invoke(listItem: ListItem, slideState: SlideState) {
        slideStates[listItem] = slideState
    }
}
