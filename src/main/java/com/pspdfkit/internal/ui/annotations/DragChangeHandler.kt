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

        // Stop reordering once the next item in the drag direction is a header.
        val newDestinationItem = if (delta < 0) {
            // An upward drag needs destination >= 1 and a downward one needs destination + 1 <
            // size. For example, delta -3 at destination 4 checks item 3.
            listItems[destination - 1]
        } else {
            listItems[destination + 1]
        }
        shouldStopDragToReorder.value = isHeader(newDestinationItem)
    }
}
