/*
 * Draws one annotations-list row for a lazy-list index, either a page header or a swipeable
 * annotation row, and adds drag-to-reorder while editing. Rows share snapshot state owned by the
 * caller, so the reorder modifier and every row cooperate through the same objects. That state
 * covers per-item slide states, the editing and stop-drag flags, the drag delta, and the current
 * and destination indices. Dragging and swipe-to-delete both depend on the same isDragEnabled
 * check, so outside editing mode rows neither move nor swipe.
 */
@file:OptIn(ExperimentalMaterialApi::class)

package com.pspdfkit.internal.ui.annotations

import android.content.Context
import android.content.res.Configuration
import androidx.compose.animation.core.animateIntAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.DismissDirection
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.Divider
import androidx.compose.material.SwipeToDismiss
import androidx.compose.material.rememberDismissState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Modifier
import com.pspdfkit.internal.annotations.AnnotationListValues
import com.pspdfkit.internal.annotations.AnnotationsListState
import com.pspdfkit.internal.annotations.getAnnotationsListItemsForPageIndex
import com.pspdfkit.internal.configuration.theming.OutlineViewThemeConfiguration
import com.pspdfkit.internal.ui.composables.SlideState
import com.pspdfkit.internal.ui.composables.dragToReorder
import com.pspdfkit.internal.ui.composables.indicateAsDragged
import com.pspdfkit.internal.views.outline.annotations.ListItem

/**
 * Implements a composable (LazyItemScope, Int) -> Unit, so an instance can be passed wherever item
 * content taking a scope and an index is expected.
 */
internal class AnnotationsListItemLambda(
    val listItems: List<ListItem>,
    private val slideStates: SnapshotStateMap<ListItem, SlideState>,
    private val state: AnnotationsListState,
    private val isEditing: MutableState<Boolean>,
    private val shouldStopDragToReorder: MutableState<Boolean>,
    val itemsBetweenHeaders: SnapshotStateList<ListItem>,
    private val dragDelta: MutableFloatState,
    val currentIndex: MutableIntState,
    val destinationIndex: MutableIntState,
    val isPlaced: MutableState<Boolean>,
    private val context: Context,
    private val onDeleteConfirmed: (ListItem) -> Unit,
    private val values: AnnotationListValues,
    private val configuration: Configuration,
    private val theme: OutlineViewThemeConfiguration,
    private val onItemClick: (ListItem) -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override operator fun invoke(itemScope: LazyItemScope, index: Int) {
        // An index past the end of listItems returns early instead of throwing, so a stale index
        // after the list shrinks draws nothing.
        val item = listItems.getOrElse(index) { return }
        // Items without an entry in slideStates count as not sliding.
        val slideState = slideStates[item] ?: SlideState.NONE
        // Dragging requires editing mode, a non-null configuration, and approval from
        // canBeDragged, given how many annotation items share the item's page.
        val isDragEnabled =
            isEditing.value &&
                state.configuration != null &&
                item.canBeDragged(
                    state.configuration,
                    listItems.getAnnotationsListItemsForPageIndex(item.pageIndex).size,
                )

        // UP shifts the row up by one itemHeight and DOWN shifts it down by one. Any other state
        // animates it back to 0, so neighbours make room while another row is dragged.
        val verticalTranslation =
            animateIntAsState(
                targetValue =
                    when (slideState) {
                        SlideState.UP -> {
                            -itemHeight
                        }
                        SlideState.DOWN -> {
                            itemHeight
                        }
                        else -> {
                            0
                        }
                    },
                label = "drag_to_reorder_vertical_translation",
            )

        // Keying on the item keeps remembered state, such as the dismiss state, tied to the item
        // rather than to its position when rows move.
        key(item) {
            Column(
                modifier =
                    Modifier.then(
                        if (isDragEnabled && !shouldStopDragToReorder.value) {
                            Modifier.dragToReorder(
                                listItem = item,
                                listItems = listItems,
                                itemHeight = itemHeight,
                                slideCallback = remember { SlideStateUpdater(slideStates) },
                                itemCallback =
                                    ItemsBetweenHeadersUpdater(
                                        itemsBetweenHeaders = itemsBetweenHeaders,
                                        listItems = listItems,
                                    ),
                                dragEndCallback =
                                    DragChangeHandler(
                                        listItems = listItems,
                                        dragDelta = dragDelta,
                                        currentIndex = currentIndex,
                                        destinationIndex = destinationIndex,
                                        shouldStopDragToReorder = shouldStopDragToReorder,
                                    ),
                                isPlaced = remember { DropCompletedHandler(isPlaced = isPlaced, currentIndex = currentIndex, destinationIndex = destinationIndex) },
                            )
                                .offset(remember(verticalTranslation) { VerticalTranslationOffset(verticalTranslation) })
                        } else {
                            // When dragging is off or shouldStopDragToReorder is set, the row gets
                            // neither the reorder modifier nor the offset.
                            Modifier
                        },
                    )
                        .indicateAsDragged(isSelected = currentIndex.intValue == index),
                verticalArrangement = Arrangement.Top,
            ) {
                val dismissState =
                    rememberDismissState(
                        confirmStateChange = AnnotationsListComposableDismissHandler(onDeleteConfirmed, item),
                    )

                // Header rows show the page title and never swipe, and a null title leaves only
                // the divider.
                if (item is ListItem.PageHeaderListItem) {
                    val title = item.getTitle(context)
                    if (title != null) {
                        AnnotationListHeader(title = title, values = values)
                    }
                } else {
                    SwipeToDismiss(
                        state = dismissState,
                        background = AnnotationsListComposableSwipeBackground(isItemEditableAndEditing = isDragEnabled, dismissState = dismissState, theme = theme, values = values),
                        dismissThresholds = SwipeThresholdProvider(configuration),
                        dismissContent = AnnotationsListComposableSwipeContent(theme = theme, listItem = item, isItemEditableAndEditing = isDragEnabled, values = values, onItemClick = onItemClick),
                        directions = if (isDragEnabled) setOf(DismissDirection.EndToStart) else setOf(),
                    )
                }
                Divider()
            }
        }
    }
}
