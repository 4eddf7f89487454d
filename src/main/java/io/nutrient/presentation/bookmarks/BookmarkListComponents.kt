/*
 * Compose parts of the bookmark list: sizes from resources, theme and toolbar styling, a row that
 * slides by SlideState, the bookmark row with its gestures, the row actions and the bottom
 * toolbar. BookmarkItemComposable only reports swipes and long-press drags through its callbacks,
 * passing the accumulated vertical drag to onDrag; the caller decides what they mean and can move
 * rows by setting their SlideState, which SlidableComposable animates by one measured row height.
 * listSpacing fixes each bookmark row's height, the unit a drag offset is measured in.
 */
package io.nutrient.presentation.bookmarks

import android.content.Context
import androidx.compose.animation.core.animateIntAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectDragGesturesAfterLongPress
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import com.pspdfkit.R
import com.pspdfkit.bookmarks.Bookmark
import com.pspdfkit.internal.configuration.theming.OutlineViewThemeConfiguration
import com.pspdfkit.internal.configuration.theming.ThemeConfiguration
import com.pspdfkit.internal.ui.bookmarks.BookmarkListBottomBarStyling
import com.pspdfkit.internal.ui.bookmarks.getBookmarkListBottomBarStyling
import com.pspdfkit.internal.ui.bookmarks.getBookmarkListItemStyling
import com.pspdfkit.internal.utilities.pxToDp
import io.nutrient.presentation.utils.touch.SlideState

/** Sizes of the bookmark list, from the dimension resources. */
internal class BookmarkDensity(context: Context, density: Density) {
    /** The height of one row: the step of drag-to-reorder. */
    val listSpacing: Dp = context.resources.getDimension(R.dimen.pspdf__bookmark_list_item_height).pxToDp(density)
    /**
     * Converted from pixels to dp with the given density, like listSpacing.
     */
    val toolbarHeight: Dp = context.resources.getDimension(R.dimen.pspdf__bookmark_list_toolbar_height).pxToDp(density)
}

/**
 * When the given configuration is not an outline configuration, a new one is built from the
 * current context on each call.
 */
@Composable
private fun outlineTheme(themeConfiguration: ThemeConfiguration): OutlineViewThemeConfiguration =
    themeConfiguration as? OutlineViewThemeConfiguration ?: OutlineViewThemeConfiguration(LocalContext.current)

/**
 * The styling depends on isEditing, so the bar restyles when edit mode changes.
 */
@Composable
internal fun bookmarkToolbarStyle(themeConfiguration: ThemeConfiguration, isEditing: Boolean): BookmarkListBottomBarStyling =
    outlineTheme(themeConfiguration).getBookmarkListBottomBarStyling(isEditing)

/**
 * A row that moves one row height up or down for UP/DOWN and shows its [options] at the end for
 * RIGHT; a tap on a row with open options closes them.
 */
@Composable
internal fun SlidableComposable(
    modifier: Modifier,
    slideState: () -> SlideState,
    onSlideStateChange: (SlideState) -> Unit,
    item: @Composable (Modifier, SlideState) -> Unit,
    options: @Composable (Modifier, SlideState) -> Unit,
) {
    // Read once per composition, so the offset and the tap handling below use the same state.
    val state = slideState()
    // Measured height in pixels; it is 0 until the first measure, so a move requested before then
    // does not offset the row.
    var height by remember { mutableIntStateOf(0) }
    // The target is one row height in pixels, e.g. 120 px gives -120 for UP and 120 for DOWN;
    // changes animate, and any other state returns the row to 0.
    val offsetY by animateIntAsState(
        when (state) {
            SlideState.UP -> -height
            SlideState.DOWN -> height
            else -> 0
        },
        label = "bookmark_slide",
    )
    // onSizeChanged records the unshifted height; the lambda form of offset reads offsetY at
    // layout, so the animation moves the row without recomposing its content.
    Box(modifier.onSizeChanged { height = it.height }.offset { IntOffset(0, offsetY) }) {
        // Only while the options are open does a tap on the item close them; in other states the
        // item gets no extra tap detector.
        val closeOnTap = if (state == SlideState.RIGHT) {
            Modifier.pointerInput(Unit) { detectTapGestures { onSlideStateChange(SlideState.NONE) } }
        } else {
            Modifier
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The item takes the remaining width, and the options, when shown, sit after it at the
            // end.
            Box(Modifier.weight(1f).then(closeOnTap)) { item(Modifier, state) }
            options(Modifier, state)
        }
    }
}

/**
 * A bookmark row: tap opens it; when editing is allowed, a swipe to the start shows its actions
 * (a long swipe deletes it), a swipe to the end leaves edit mode, and long-press-and-drag moves it.
 */
@Composable
internal fun BookmarkItemComposable(
    bookmark: Bookmark,
    modifier: Modifier = Modifier,
    slideState: SlideState,
    draggedIndex: MutableIntState,
    onEditModeContinue: (Any?) -> Unit,
    onExitEditMode: (Any?) -> Unit,
    onSlideComplete: () -> Unit,
    onDragStart: (Int) -> Unit,
    onDrag: (Float) -> Unit,
    onDragEnd: (Any?) -> Unit,
    allowEditing: Boolean,
    onClick: () -> Unit,
    themeConfiguration: ThemeConfiguration,
    density: BookmarkDensity,
    index: Int,
) {
    val styling = outlineTheme(themeConfiguration).getBookmarkListItemStyling()
    // The long-press drag's vertical offset in pixels, reset when a drag starts or ends.
    var dragOffset by remember { mutableFloatStateOf(0f) }
    // Measured row width in pixels; a swipe past half of it completes the slide.
    var width by remember { mutableIntStateOf(0) }
    // The gesture blocks outlive recompositions: they call the row's current callbacks.
    val currentOnEditModeContinue by rememberUpdatedState(onEditModeContinue)
    val currentOnExitEditMode by rememberUpdatedState(onExitEditMode)
    val currentOnSlideComplete by rememberUpdatedState(onSlideComplete)
    val currentOnDragStart by rememberUpdatedState(onDragStart)
    val currentOnDrag by rememberUpdatedState(onDrag)
    val currentOnDragEnd by rememberUpdatedState(onDragEnd)
    // Without editing rights the row has neither swipe nor drag detection, only the click.
    val gestures = if (allowEditing) {
        Modifier
            .pointerInput(index) {
                // Horizontal distance of the current swipe in pixels; negative toward the start.
                var total = 0f
                detectHorizontalDragGestures(
                    onDragStart = { total = 0f },
                    onDragEnd = {
                        val threshold = 48.dp.toPx()
                        when {
                            // The half-width test comes first, as it is the larger threshold. E.g.
                            // width 1000 px and 48 dp = 96 px: total -600 completes the slide,
                            // -200 continues edit mode, +150 exits it, and -50 does nothing.
                            total < -width / 2f -> currentOnSlideComplete()
                            total < -threshold -> currentOnEditModeContinue(null)
                            total > threshold -> currentOnExitEditMode(null)
                        }
                    },
                ) { change, amount ->
                    change.consume()
                    // Only the sum matters when the swipe ends; consuming each change keeps
                    // parents from scrolling with it.
                    total += amount
                }
            }
            .pointerInput(index) {
                // Keyed by index too; onDrag receives the total offset since the drag began, not
                // the step.
                detectDragGesturesAfterLongPress(
                    onDragStart = {
                        dragOffset = 0f
                        currentOnDragStart(index)
                    },
                    onDrag = { change, amount ->
                        change.consume()
                        dragOffset += amount.y
                        currentOnDrag(dragOffset)
                    },
                    onDragEnd = {
                        dragOffset = 0f
                        currentOnDragEnd(null)
                    },
                    onDragCancel = {
                        dragOffset = 0f
                        currentOnDragEnd(null)
                    },
                )
            }
    } else {
        Modifier
    }
    // Height is fixed to listSpacing; the translation applies only while this row is the one in
    // draggedIndex, so other rows stay put during a drag.
    Column(
        modifier
            .fillMaxWidth()
            .height(density.listSpacing)
            .onSizeChanged { width = it.width }
            .graphicsLayer { translationY = if (draggedIndex.intValue == index) dragOffset else 0f }
            .background(Color(themeConfiguration.background))
            .testTag("Bookmark $index")
            .clickable(onClick = onClick)
            .then(gestures)
            .padding(horizontal = 16.dp),
        verticalArrangement = Arrangement.Center,
    ) {
        // A bookmark without a name shows an empty title line.
        Text(bookmark.name ?: "", color = Color(styling.textColor))
        // The page line appears only for bookmarks with a page; pageIndex 0 shows as page 1.
        bookmark.pageIndex?.let {
            Text(
                LocalContext.current.getString(R.string.pspdf__page_with_label, (it + 1).toString()),
                color = Color(styling.subtitleTextColor),
            )
        }
    }
}

/** The rename and delete actions a row shows while its options are open. */
@Composable
internal fun BookmarkListSlideActionsComposable(
    isSwipeOutOptionVisible: Boolean,
    onDeleteClick: () -> Unit,
    onRenameClick: () -> Unit,
    themeConfiguration: ThemeConfiguration,
) {
    // Nothing is drawn while the options are hidden, so the row's item keeps the full width.
    if (!isSwipeOutOptionVisible) return
    val theme = outlineTheme(themeConfiguration)
    Row {
        IconButton(onClick = onRenameClick, modifier = Modifier.testTag("Bookmark Rename")) {
            // Rename uses the theme's edit icon tinted with the default text colour.
            Icon(painterResource(theme.bookmarksEditIcon), contentDescription = null, tint = Color(theme.defaultTextColor))
        }
        IconButton(
            onClick = onDeleteClick,
            modifier = Modifier.background(Color(theme.bookmarksDeleteBackgroundColor)).testTag("Bookmark Delete"),
        ) {
            // The delete icon is white on the theme's delete background colour.
            Icon(painterResource(R.drawable.pspdf__ic_delete), contentDescription = null, tint = Color.White)
        }
    }
}

/** The bar under the list: add a bookmark, and switch edit mode on and off. */
@Composable
internal fun BookmarkListToolbarComposable(
    style: BookmarkListBottomBarStyling,
    onAdd: () -> Unit,
    onToggleEdit: () -> Unit,
    hasBookmarks: Boolean,
    canAdd: Boolean,
    canEdit: Boolean,
    density: BookmarkDensity,
    modifier: Modifier,
) {
    // SpaceBetween puts the edit button at the start and the add button at the end.
    Row(
        modifier.height(density.toolbarHeight).background(Color(style.backgroundColor)),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Edit mode cannot be entered while the list is empty, even when editing is allowed.
        IconButton(onClick = onToggleEdit, enabled = canEdit && hasBookmarks, modifier = Modifier.testTag("Bookmarks Edit")) {
            Icon(painterResource(style.editDoneIcon), contentDescription = null, tint = Color(style.iconTintColor))
        }
        // Adding depends only on canAdd, so it works on an empty list.
        IconButton(onClick = onAdd, enabled = canAdd, modifier = Modifier.testTag("Bookmarks Add")) {
            Icon(painterResource(style.bookmarkAddIcon), contentDescription = null, tint = Color(style.iconTintColor))
        }
    }
}
