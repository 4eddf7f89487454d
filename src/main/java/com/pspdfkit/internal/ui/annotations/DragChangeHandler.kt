package com.pspdfkit.internal.ui.annotations

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.pspdfkit.internal.annotations.isHeader
import com.pspdfkit.internal.views.outline.annotations.ListItem

internal class DragChangeHandler(
    private val listItems: List<ListItem>,
    private val dragDelta: MutableFloatState,
    private val currentIndex: MutableIntState,
    private val destinationIndex: MutableIntState,
    private val shouldStopDragToReorder: MutableState<Boolean>
) : (Float, Int, Int) -> Unit {

    override fun invoke(delta: Float, current: Int, destination: Int) {
        // The drag state is stored before the header check, so it holds even if the lookup below
        // throws.
        dragDelta.floatValue = delta
        currentIndex.intValue = current
        destinationIndex.intValue = destination

        // Stop reordering once the next item in the drag direction is a header or the list's end.
        // For example, delta -3 at destination 4 checks item 3.
        val newDestinationItem = listItems.getOrNull(if (delta < 0) destination - 1 else destination + 1)
        shouldStopDragToReorder.value = newDestinationItem?.isHeader() ?: true
    }
}
