/*
 * Renders the bookmark list as a scrollable column of swipeable rows, with a rename dialog and an
 * empty-list message laid over it and a toolbar below. Each row reports swipes, drags and clicks
 * back here. This composable keeps local Compose state for edit mode, per-bookmark slide states,
 * and the dragged and destination indices, and passes changes upward only through the callbacks. A
 * drag runs in order: onDragStart records the start index, onDrag turns the pixel distance into a
 * target row using listSpacingPx and slides neighbours aside, and onDragEnd sets isPlaced, which
 * launches the effect that reports the move and resets everything. The bookmarks are only read
 * from BookmarkListState and never changed here.
 */
@file:SuppressLint("UsingMaterialAndMaterial3Libraries")

package io.nutrient.presentation.bookmarks

import android.annotation.SuppressLint
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import com.pspdfkit.R
import com.pspdfkit.bookmarks.Bookmark
import com.pspdfkit.internal.bookmarks.BookmarkListState
import com.pspdfkit.internal.configuration.theming.ThemeConfiguration
import com.pspdfkit.internal.ui.bookmarks.DialogWithTextInput
import com.pspdfkit.internal.ui.bookmarks.scrollToAddedBookmark
import com.pspdfkit.internal.utilities.LocalizationUtils
import io.nutrient.presentation.utils.touch.SlideState
import kotlinx.coroutines.launch
import kotlin.math.floor

/**
 * Written on every composition of BookmarkListComposable and read by the row drag callbacks; as a
 * file-level var it is shared by every instance of this list in the process.
 */
private var listSpacingPx = 0

@Suppress("CyclomaticComplexMethod")
@Composable
internal fun BookmarkListComposable(
    modifier: Modifier,
    state: BookmarkListState,
    onAddBookmark: () -> Unit,
    onBookmarkClick: (Bookmark) -> Unit,
    onRenameBookMark: (Bookmark, String) -> Unit,
    onDeleteConfirmed: (Bookmark) -> Unit,
    onItemMoved: (Bookmark, Int) -> Unit,
) {
    val coroutineScope = rememberCoroutineScope()
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    // Supplies the sizes handed to rows and the toolbar; its listSpacing is also turned into
    // listSpacingPx below.
    val density = BookmarkDensity(
        context = context,
        density = LocalDensity.current,
    )
    val bookmarks = state.bookmarks
    // Without a theme nothing is drawn, because the function returns before any of the state below
    // is remembered.
    val themeConfiguration = state.themeConfiguration ?: return

    var isEditing by remember { mutableStateOf(false) }
    var isRenameBookmarkNameVisible by remember { mutableStateOf(false) }
    // The bookmark whose rename action was tapped last; the dialog shows its name and the confirm
    // callback renames it.
    var selectedBookmark by remember { mutableStateOf<Bookmark?>(null) }
    // Stays false until the first edit, drag or exit from edit mode, so the first layout does not
    // animate item placement; adding a bookmark turns it off again.
    var shouldAnimateItems by remember { mutableStateOf(false) }
    val listState = rememberLazyListState()
    // Set by onDragEnd; the effect below consumes it and sets it back to false.
    val isPlaced = remember { mutableStateOf(false) }
    // -1 means no row is being dragged; other values are the index where the current drag started.
    val currentIndex = remember { mutableIntStateOf(-1) }
    val destinationIndex = remember { mutableIntStateOf(0) }

    // Seeded only once from the first bookmark list, so bookmarks added later have no entry until
    // a drag or edit writes one, and readers fall back to NONE.
    val slideStates = remember {
        mutableStateMapOf<Bookmark, SlideState>().apply {
            putAll(bookmarks.associateWith { SlideState.NONE })
        }
    }

    // Keyed on isPlaced, so it runs when a drag ends with true, and again with false after it
    // resets itself, when it does nothing.
    LaunchedEffect(isPlaced.value) {
        if (isPlaced.value) {
            launch {
                // Move the dropped bookmark, then reset the slide states
                bookmarks.getOrNull(currentIndex.intValue)?.let {
                    // With three bookmarks, dragging index 2 three rows down gives destination 5,
                    // which is clamped to 2. An out-of-range currentIndex, including -1 or any
                    // index into an empty list, skips the move altogether.
                    onItemMoved(it, destinationIndex.intValue.coerceIn(bookmarks.indices))
                }
                bookmarks.forEach { slideStates[it] = SlideState.NONE }
                // destinationIndex keeps the old start index here; the next onDragStart overwrites
                // it anyway.
                destinationIndex.intValue = currentIndex.intValue
                currentIndex.intValue = -1
                isPlaced.value = false
            }
        }
    }

    // Item spacing in pixels, used to translate drag distances into item positions
    listSpacingPx = with(LocalDensity.current) { density.listSpacing.toPx() }.toInt()

    // Scroll to a bookmark once it has been added
    val isBookmarkAdded = remember { mutableStateOf(false) }
    // Reruns whenever the added bookmark or the list size changes, passing the list state and the
    // isBookmarkAdded flag to the scroll helper.
    LaunchedEffect(state.addedBookmark, bookmarks.size) {
        scrollToAddedBookmark(state, bookmarks, listState, isBookmarkAdded)
    }

    // Disable editing if not visible
    LaunchedEffect(key1 = state.isParentVisible) {
        // Only ever turns editing off; hiding the parent never turns it on.
        if (!state.isParentVisible) {
            isEditing = false
        }
    }

    Column(
        modifier = modifier.background(Color(themeConfiguration.background)),
        verticalArrangement = Arrangement.Top,
    ) {
        Box(modifier = Modifier.fillMaxSize().weight(1f)) {
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                state = listState,
            ) {
                items(bookmarks.size) { index ->
                    val bookmark = bookmarks[index]
                    // The dragged row gets zIndex 1 in both branches, so it draws above the rows
                    // that slide under it.
                    val isDragged = index == currentIndex.intValue
                    // Fading is disabled, so only position changes animate, with a bouncy spring.
                    val modifier = if (shouldAnimateItems) {
                        Modifier
                            .animateItem(
                                fadeInSpec = null,
                                fadeOutSpec = null,
                                placementSpec = spring(
                                    dampingRatio = Spring.DampingRatioMediumBouncy,
                                    stiffness = Spring.StiffnessMediumLow,
                                ),
                            )
                            .zIndex(if (isDragged) 1f else 0f)
                    } else {
                        Modifier
                            .zIndex(if (isDragged) 1f else 0f)
                    }
                    SlidableComposable(
                        modifier = modifier,
                        slideState = { slideStates[bookmark] ?: SlideState.NONE },
                        onSlideStateChange = { state -> slideStates[bookmark] = state },
                        item = { m, slideState ->
                            BookmarkItemComposable(
                                bookmark = bookmark,
                                modifier = m,
                                slideState = slideState,
                                draggedIndex = currentIndex,
                                onEditModeContinue = { _ ->
                                    val isAnyItemDragged = currentIndex.intValue != -1
                                    // Don't allow editing while dragging items.
                                    if (isAnyItemDragged) return@BookmarkItemComposable
                                    shouldAnimateItems = true
                                    isEditing = true
                                    slideStates[bookmark] = SlideState.RIGHT
                                },
                                onExitEditMode = { _ ->
                                    if (isEditing) {
                                        shouldAnimateItems = true
                                        isEditing = false
                                        // Clearing first drops entries for bookmarks no longer in
                                        // the list, then every current bookmark is reset to NONE.
                                        slideStates.clear()
                                        bookmarks.forEach { slideStates[it] = SlideState.NONE }
                                    }
                                },
                                onSlideComplete = {
                                    onDeleteConfirmed(bookmark)
                                },
                                onDragStart = onDragStart@{
                                    // startIndex is the row's own index; a drag is refused while
                                    // any row is swiped open to RIGHT.
                                    startIndex ->
                                    val isAtLeastOneItemSelected = bookmarks.any {
                                        slideStates[it] == SlideState.RIGHT
                                    }
                                    // Don't allow dragging while items are selected.
                                    if (isAtLeastOneItemSelected) return@onDragStart

                                    shouldAnimateItems = true
                                    currentIndex.intValue = startIndex
                                    destinationIndex.intValue = startIndex
                                },
                                onDrag = onDrag@{
                                    draggedHeight ->
                                    if (currentIndex.intValue == -1) return@onDrag
                                    // Drag distance in rows: a drag of 1.4 row spacings downward
                                    // from index 1 gives a target of 2.4.
                                    val screenFractionMoved = draggedHeight / listSpacingPx
                                    val targetItemOffset = currentIndex.intValue + screenFractionMoved

                                    bookmarks.forEachIndexed { index, bookmark ->
                                        slideStates[bookmark] = when {
                                            // Rows swiped open for actions keep that state through
                                            // a drag.
                                            slideStates[bookmark] == SlideState.RIGHT -> SlideState.RIGHT
                                            // When dragging down, the rows after the dragged one
                                            // up to floor(target) slide UP into its place; a
                                            // target of 2.4 from index 1 slides only row 2.
                                            index in currentIndex.intValue +
                                                1..(floor(targetItemOffset).toInt()) -> SlideState.UP
                                            // When dragging up, the rows from floor(target) up to
                                            // just before the dragged one slide DOWN; if
                                            // floor(target) equals currentIndex, both ranges are
                                            // empty and nothing moves.
                                            index in (floor(targetItemOffset).toInt())..<currentIndex.intValue -> SlideState.DOWN
                                            else -> SlideState.NONE
                                        }
                                    }

                                    // The destination matches the rows that slid aside. So 2.5
                                    // from index 3 gives 5, while -1.5 gives 1.
                                    destinationIndex.intValue = floor(targetItemOffset).toInt()
                                },
                                onDragEnd = { _ ->
                                    isPlaced.value = true
                                },
                                allowEditing = state.bookmarkEditingEnabled,
                                onClick = {
                                    onBookmarkClick(bookmark)
                                },
                                themeConfiguration = themeConfiguration,
                                density = density,
                                index = index,
                            )
                            if (isEditing) {
                                // The divider uses the background colour and appears only in edit
                                // mode.
                                Divider(
                                    color = Color(themeConfiguration.background),
                                    thickness = 1.dp,
                                )
                            }
                        },
                        options = { _, state ->
                            BookmarkListSlideActionsComposable(
                                isSwipeOutOptionVisible = (state == SlideState.RIGHT),
                                onDeleteClick = {
                                    onDeleteConfirmed(bookmark)
                                },
                                onRenameClick = {
                                    selectedBookmark = bookmark
                                    isRenameBookmarkNameVisible = true
                                },
                                themeConfiguration = themeConfiguration,
                            )
                        },
                    )
                }
            }

            // Shown after a row's rename action; its content is composed only while visible.
            androidx.compose.animation.AnimatedVisibility(
                visible = isRenameBookmarkNameVisible,
                modifier = Modifier.align(Alignment.Center),
            ) {
                val title = LocalizationUtils.getString(context, R.string.pspdf__name)
                // Falls back to an empty name if no bookmark is selected.
                val name = selectedBookmark?.name ?: ""
                val okButtonTitle = LocalizationUtils.getString(context, R.string.pspdf__ok)
                val cancelButtonTitle = LocalizationUtils.getString(context, R.string.pspdf__cancel)
                DialogWithTextInput(
                    title,
                    name,
                    okButtonTitle,
                    cancelButtonTitle,
                    { newName ->
                        isRenameBookmarkNameVisible = false
                        // Confirming hides the dialog and renames the selected bookmark; the other
                        // two callbacks only hide it.
                        selectedBookmark?.let { onRenameBookMark(it, newName) }
                    },
                    { isRenameBookmarkNameVisible = false },
                    { isRenameBookmarkNameVisible = false },
                )
            }

            // The empty-list message shows whenever there are no bookmarks.
            androidx.compose.animation.AnimatedVisibility(
                visible = bookmarks.isEmpty(),
                modifier = Modifier.align(Alignment.Center),
            ) {
                // Composing this content forces editing off, so edit mode ends once the list
                // becomes empty.
                isEditing = false
                Text(
                    text = stringResource(id = R.string.pspdf__no_bookmarks),
                    style = TextStyle(color = Color(themeConfiguration.color)),
                )
            }
        }

        // The toolbar's look depends on edit mode.
        val toolbarStyle = bookmarkToolbarStyle(themeConfiguration, isEditing)
        BookmarkListToolbarComposable(
            toolbarStyle,
            {
                // Run the add action and then scroll so the added bookmark stays visible
                onAddBookmark()
                // The list scrolls to the added bookmark once the state holds it (below).
                // Don't animate items right after this
                shouldAnimateItems = false
            },
            {
                // Toggles edit mode from the toolbar.
                isEditing = !isEditing
                if (isEditing) {
                    // When entering edit mode, each bookmark is reported through onItemMoved at
                    // its current index, in list order.
                    bookmarks.forEachIndexed { index, bookmark -> onItemMoved(bookmark, index) }
                }
            },
            bookmarks.isNotEmpty(),
            state.addButtonEnabled,
            state.bookmarkEditingEnabled,
            density,
            Modifier.fillMaxWidth(),
        )
    }
}

@Composable
@Preview
fun BookmarkListComposablePreview() {
    // A state with one bookmark and the remaining options left at fixed defaults, so the preview
    // renders a single row.
    val state = BookmarkListState(
        ThemeConfiguration(LocalContext.current),
        listOf(Bookmark("A bookmark", "A name", 1)),
        1,
        null,
        false,
        false,
        false,
        false,
        mutableSetOf(),
        false,
        null,
    )
    // All callbacks are no-ops, so the preview shows layout only.
    BookmarkListComposable(
        modifier = Modifier.fillMaxSize(),
        state = state,
        onAddBookmark = { },
        onBookmarkClick = { },
        onRenameBookMark = { _, _ -> },
        onDeleteConfirmed = { },
        onItemMoved = { _, _ -> },
    )
}
