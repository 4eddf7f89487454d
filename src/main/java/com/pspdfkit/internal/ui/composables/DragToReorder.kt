package com.pspdfkit.internal.ui.composables

import androidx.compose.foundation.gestures.detectDragGesturesAfterLongPress
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import com.pspdfkit.internal.views.outline.annotations.ListItem
import kotlin.math.roundToInt

/**
 * Long-press and drag moves [listItem] over [listItems]: the row follows the finger, every
 * [itemHeight] dragged moves the destination by one, rows between the start and the destination
 * slide UP or DOWN through [slideCallback]. [itemCallback] gets the start index, [dragEndCallback]
 * (total drag, start, destination) after each move, and [isPlaced] (start, destination) on drop.
 */
internal fun Modifier.dragToReorder(
    listItem: ListItem,
    listItems: List<ListItem>,
    itemHeight: Int,
    slideCallback: (ListItem, SlideState) -> Unit,
    itemCallback: (Int) -> Unit,
    dragEndCallback: (Float, Int, Int) -> Unit,
    isPlaced: (Int, Int) -> Unit,
): Modifier = composed {
    var offsetY by remember { mutableFloatStateOf(0f) }
    graphicsLayer { translationY = offsetY }
        .pointerInput(listItem, listItems, itemHeight) {
            val startIndex = listItems.indexOf(listItem)
            var destination = startIndex
            val resetSlides = { listItems.forEach { slideCallback(it, SlideState.NONE) } }
            detectDragGesturesAfterLongPress(
                onDragStart = {
                    offsetY = 0f
                    destination = startIndex
                    itemCallback(startIndex)
                },
                onDrag = { change, dragAmount ->
                    change.consume()
                    offsetY += dragAmount.y
                    destination = (startIndex + (offsetY / itemHeight.coerceAtLeast(1)).roundToInt())
                        .coerceIn(0, listItems.lastIndex)
                    listItems.forEachIndexed { index, item ->
                        slideCallback(
                            item,
                            when (index) {
                                in startIndex + 1..destination -> SlideState.UP
                                in destination until startIndex -> SlideState.DOWN
                                else -> SlideState.NONE
                            },
                        )
                    }
                    dragEndCallback(offsetY, startIndex, destination)
                },
                onDragEnd = {
                    offsetY = 0f
                    isPlaced(startIndex, destination)
                },
                onDragCancel = {
                    offsetY = 0f
                    resetSlides()
                },
            )
        }
}

/** Lifts the row being dragged above its neighbours. */
internal fun Modifier.indicateAsDragged(isSelected: Boolean): Modifier =
    if (isSelected) zIndex(1f).shadow(4.dp) else this
