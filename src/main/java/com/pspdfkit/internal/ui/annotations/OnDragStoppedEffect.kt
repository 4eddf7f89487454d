/*
 * Ends a drag that was stopped before the drop. It moves the dragged item next to the first or
 * last item of the header-bounded group, chosen by drag direction. It then sets every slide state
 * to NONE and resets the stop flag and the current index.
 */
package com.pspdfkit.internal.ui.annotations

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.pspdfkit.internal.ui.composables.SlideState
import com.pspdfkit.internal.views.outline.annotations.ListItem
import kotlinx.coroutines.CoroutineScope

internal class OnDragStoppedEffect(
    private val onItemPositionSet: (ListItem, ListItem, Int) -> Unit,
    private val listItems: List<ListItem>,
    private val itemsBetweenHeaders: SnapshotStateList<ListItem>,
    private val slideStates: SnapshotStateMap<ListItem, SlideState>,
    private val dragDelta: MutableFloatState,
    private val currentIndex: MutableIntState,
    private val shouldStopDragToReorder: MutableState<Boolean>
) {

    suspend operator fun invoke(scope: CoroutineScope) {
        // A negative delta targets the group's first item, otherwise its last; first() and last()
        // throw on an empty itemsBetweenHeaders, and currentIndex must be a valid index here.
        if (dragDelta.floatValue < 0) {
            onItemPositionSet.invoke(listItems[currentIndex.intValue], listItems[listItems.indexOf(itemsBetweenHeaders.first())], 0)
        } else {
            onItemPositionSet.invoke(listItems[currentIndex.intValue], listItems[listItems.indexOf(itemsBetweenHeaders.last())], 0)
        }
        slideStates.putAll(listItems.associateWith {
            SlideState.NONE
        })
        shouldStopDragToReorder.value = false
        currentIndex.intValue = -1
    }
}
