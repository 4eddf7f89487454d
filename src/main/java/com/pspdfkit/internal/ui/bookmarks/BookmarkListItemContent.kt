/*
 * Renders one bookmark row inside a lazy list. The row looks up its bookmark by index, adds
 * drag-to-reorder and swipe-to-delete while editing is on, and draws the item with a divider below
 * it. The row shares mutable state with its owner through the constructor: the dragged index, the
 * drop target, the editing flag, each bookmark's slide state, the clicked bookmark and the
 * rename-dialog flag. During a reorder, neighbouring rows read slideStates and shift by one item
 * height. Deletions and clicks go out through the caller's callbacks.
 */
package com.pspdfkit.internal.ui.bookmarks

import android.content.res.Configuration
import androidx.compose.animation.core.animateIntAsState
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.DismissDirection
import androidx.compose.material.DismissValue
import androidx.compose.material.Divider
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.SwipeToDismiss
import androidx.compose.material.rememberDismissState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.pspdfkit.bookmarks.Bookmark
import com.pspdfkit.internal.bookmarks.BookmarkListState
import com.pspdfkit.internal.configuration.theming.OutlineViewThemeConfiguration
import com.pspdfkit.internal.ui.composables.SlideState
import com.pspdfkit.internal.ui.composables.dragToReorder
import com.pspdfkit.internal.ui.composables.indicateAsDragged

/**
 * Internal class containing composables for rendering each item of the bookmarks list.
 */
@OptIn(ExperimentalMaterialApi::class)
@Suppress("UnusedReceiverParameter")
internal class BookmarkListItemContent(
    private val bookmarks: List<Bookmark>,
    private val slideStates: SnapshotStateMap<Bookmark, SlideState>,
    private var currentIndex: MutableIntState,
    private var isEditingState: MutableState<Boolean>,
    private var isPlaced: MutableState<Boolean>,
    private var destinationIndex: MutableIntState,
    private val onDeleteConfirmed: (Bookmark) -> Unit,
    private val configuration: Configuration,
    private val theme: OutlineViewThemeConfiguration,
    private val bookmarkListValues: BookmarkListValues,
    private val state: BookmarkListState,
    private val isBookmarkAddedState: MutableState<Boolean>,
    private val onBookmarkClick: (Bookmark) -> Unit,
    private var clickedBookmarkState: MutableState<Bookmark>,
    private var shouldShowRenameDialogState: MutableState<Boolean>,
) {

    /**
     * Draws the row for the given index of bookmarks. The body does not use the LazyItemScope
     * receiver.
     */
    @Composable
    fun LazyItemScope.Content(index: Int) {
        // An index past the end of the list draws nothing instead of throwing. This can happen
        // while the list shrinks after a delete.
        val bookmark = bookmarks.getOrNull(index) ?: return
        // A bookmark with no entry in slideStates is treated as not sliding.
        val slideState = slideStates[bookmark] ?: SlideState.NONE
        // A sliding neighbour moves by one full item height: UP gives -itemHeight, DOWN gives
        // +itemHeight, and any other state gives 0.
        val offset = when (slideState) {
            SlideState.UP -> -itemHeight
            SlideState.DOWN -> itemHeight
            else -> 0
        }
        // Animating the offset makes rows glide to their new place when slideStates changes,
        // rather than jump.
        val verticalTranslation = animateIntAsState(offset, label = "drag_to_reorder_vertical_translation")
        // Comparing against the shared dragged index gives only that one row the dragged look.
        val isDragged = currentIndex.intValue == index

        // Keying on the bookmark keeps the remembered callbacks and dismiss state with the same
        // bookmark when rows change position.
        key(bookmark) {
            Column(
                Modifier
                    .then(
                        if (isEditingState.value) {
                            // Drag handling and the slide offset are attached only while editing.
                            Modifier
                                .dragToReorder(
                                    item = bookmark,
                                    items = bookmarks,
                                    itemHeight = itemHeight,
                                    onMove = remember { BookmarkMoveCallback(slideStates) },
                                    onCurrentIndexChange = remember { BookmarkIndexCallback(currentIndex) },
                                    onPlaced = remember { BookmarkPlacedCallback(isPlaced, currentIndex, destinationIndex) },
                                )
                                .offset(remember(verticalTranslation) {
                                    // Keyed on the animated state, so the offset callback is
                                    // rebuilt only when that state object changes.
                                    DragOffsetCallback(verticalTranslation)
                                })
                        } else {
                            Modifier
                        },
                    )
                    .indicateAsDragged(isDragged),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // Only a swipe that reaches DismissedToStart reports a deletion. Returning true
                // accepts every state change.
                val swipeToDeleteState = rememberDismissState(confirmStateChange = {
                    if (it == DismissValue.DismissedToStart) {
                        onDeleteConfirmed(bookmark)
                    }
                    true
                })

                // An empty direction set turns swiping off, so a row can be swiped to delete only
                // in editing mode.
                SwipeToDismiss(
                    state = swipeToDeleteState,
                    directions = if (isEditingState.value) setOf(DismissDirection.EndToStart) else setOf(),
                    dismissThresholds = BookmarkDismissThresholds(configuration),
                    background = {
                        BookmarkSwipeBackground(swipeToDeleteState, theme, bookmarkListValues, isEditingState)
                    },
                    dismissContent = {
                        val styling = theme.getBookmarkListItemStyling()
                        val isEditing = isEditingState.value
                        val isNewlyAdded =
                            state.addedBookmark?.uuid == bookmark.uuid && isBookmarkAddedState.value
                        val clickCallback =
                            BookmarkClickCallback(bookmark, state, onBookmarkClick, clickedBookmarkState, isEditingState, shouldShowRenameDialogState)
                        val modifier = Modifier
                            .fillMaxSize()
                            .clickable(onClick = clickCallback)
                        val animationEndCallback = remember { BookmarkAddedCallback(isBookmarkAddedState) }

                        BookmarkListItem(
                            bookmark,
                            state,
                            styling,
                            isEditing,
                            isNewlyAdded,
                            animationEndCallback,
                            bookmarkListValues,
                            modifier,
                        )
                    },
                )

                // Each row ends with its own divider, giving one separator per item.
                Divider()
            }
        }
    }
}
