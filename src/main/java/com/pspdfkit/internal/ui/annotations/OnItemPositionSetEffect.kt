/*
 * Applies a finished drop by passing the dragged item, its destination item and the drag direction
 * to onItemPositionSet. It then resets every slide state, the current index and the placed flag.
 */
package com.pspdfkit.internal.ui.annotations

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.pspdfkit.internal.ui.composables.SlideState
import com.pspdfkit.internal.views.outline.annotations.ListItem
import kotlinx.coroutines.CoroutineScope

internal class OnItemPositionSetEffect(
    private val onItemPositionSet: (ListItem, ListItem, Int) -> Unit,
    private val listItems: List<ListItem>,
    private val slideStates: SnapshotStateMap<ListItem, SlideState>,
    private val dragDelta: MutableFloatState,
    private val currentIndex: MutableIntState,
    private val destinationIndex: MutableIntState,
    private val isPlaced: MutableState<Boolean>
) {

    suspend operator fun invoke(scope: CoroutineScope) {
        // Direction is -1 for a negative delta and 1 otherwise, so a zero delta counts as forward;
        // both stored indices must be valid list positions.
        val direction = if (dragDelta.floatValue < 0) -1 else 1
        onItemPositionSet.invoke(
            listItems[currentIndex.intValue],
            listItems[destinationIndex.intValue],
            direction
        )
        slideStates.putAll(listItems.associateWith {
            SlideState.NONE
        })
        currentIndex.intValue = -1
        isPlaced.value = false
    }
}
