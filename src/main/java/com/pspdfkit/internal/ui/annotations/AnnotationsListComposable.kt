/*
 * Draws the annotation rows and footer in a lazy column, then a bottom bar and, on request, a
 * clear-all confirmation dialog. The editing flag, dialog flag, drag indices and per-row slide
 * states are held in remembered state. Row and footer content lambdas are rebuilt on every
 * composition around those same holders. Drag results come back as flags: when isPlaced or
 * shouldStopDragToReorder turns true, a LaunchedEffect runs the matching effect in its coroutine
 * scope. The composable also writes the top-level itemHeight, which drag-to-reorder uses as its
 * step.
 */
package com.pspdfkit.internal.ui.annotations

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.AlertDialog
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import com.pspdfkit.R
import com.pspdfkit.internal.annotations.AnnotationListValues
import com.pspdfkit.internal.annotations.AnnotationsListState
import com.pspdfkit.internal.annotations.getAnnotationListBottomBarStyling
import com.pspdfkit.internal.ui.composables.SlideState
import com.pspdfkit.internal.views.outline.annotations.ListItem

/**
 * The annotation list: rows grouped under page headers, the footer, and a bottom bar that toggles
 * edit mode (swipe to delete, drag to reorder within a page) and clears all editable items.
 */
@Composable
internal fun AnnotationsListComposable(
    state: AnnotationsListState,
    onItemClick: (ListItem) -> Unit,
    onDeleteConfirmed: (ListItem) -> Unit,
    onItemPositionSet: (ListItem, ListItem, Int) -> Unit,
    onClearAll: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Until a theme configuration is present nothing is drawn: no list, no bottom bar and no
    // dialog.
    val theme = state.themeConfiguration ?: return
    val context = LocalContext.current
    val density = LocalDensity.current
    val values = AnnotationListValues(context, density)
    // Written on every composition by converting the dp row height to whole pixels; for example,
    // 48.dp at density 2.0 gives 96.
    itemHeight = with(density) { values.listItemHeight.roundToPx() }

    val listItems = state.annotations
    // These remember calls have no keys, so the holders survive recomposition even when a new
    // state object is passed in.
    val isEditing = remember { mutableStateOf(false) }
    val shouldShowDeleteDialog = remember { mutableStateOf(false) }
    val shouldStopDragToReorder = remember { mutableStateOf(false) }
    val itemsBetweenHeaders = remember { mutableStateListOf<ListItem>() }
    val slideStates = remember { mutableStateMapOf<ListItem, SlideState>() }
    val dragDelta = remember { mutableFloatStateOf(0f) }
    // The value is -1 until a drag has reported an index.
    val currentIndex = remember { mutableIntStateOf(-1) }
    val destinationIndex = remember { mutableIntStateOf(-1) }
    val isPlaced = remember { mutableStateOf(false) }
    // Both flags must be true; otherwise the edit button is hidden and the effect below ends edit
    // mode.
    val canEdit = state.annotationsEditingEnabled && state.editAnnotationEnabled
    val itemContent = AnnotationsListItemLambda(
        listItems, slideStates, state, isEditing, shouldStopDragToReorder, itemsBetweenHeaders,
        dragDelta, currentIndex, destinationIndex, isPlaced, context, onDeleteConfirmed, values,
        LocalConfiguration.current, theme, onItemClick,
    )
    val footerContent = AnnotationsListFooterLambda(listItems, state, theme, values)

    // The effect restarts only when the flag's value changes, so a flag left at true will not run
    // the effect a second time.
    LaunchedEffect(isPlaced.value) {
        if (isPlaced.value) {
            // This runs with the effect's own coroutine scope, so it is cancelled if isPlaced
            // changes before it finishes.
            OnItemPositionSetEffect(onItemPositionSet, listItems, slideStates, dragDelta, currentIndex, destinationIndex, isPlaced)(this)
        }
    }
    LaunchedEffect(shouldStopDragToReorder.value) {
        if (shouldStopDragToReorder.value) {
            OnDragStoppedEffect(onItemPositionSet, listItems, itemsBetweenHeaders, slideStates, dragDelta, currentIndex, shouldStopDragToReorder)(this)
        }
    }
    // Edit mode ends when the list is hidden or editing is no longer allowed.
    LaunchedEffect(state.searchVisible, canEdit) {
        // This also runs on the first composition, so edit mode starts off whenever the list is
        // hidden.
        if (!state.searchVisible || !canEdit) isEditing.value = false
    }

    Column(modifier.background(Color(theme.backgroundColor))) {
        // weight(1f) gives the list all the height left over by the bottom bar, which keeps the
        // bar pinned below it.
        LazyColumn(Modifier.weight(1f).testTag("Annotations List")) {
            // Rows are addressed by index only, without keys, so a row's position identifies it.
            items(listItems.size) { index -> itemContent(this, index) }
            // The footer is the last lazy item, so it scrolls with the rows.
            item { footerContent(this) }
        }
        // Colours and the edit or done icon are picked from the editing state, so they switch
        // along with it.
        val barStyling = theme.getAnnotationListBottomBarStyling(isEditing.value)
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(values.bottomBarHeight)
                .background(Color(barStyling.backgroundColor)),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            if (isEditing.value) {
                TextButton(onClick = ShowDeleteDialogCallback(shouldShowDeleteDialog)) {
                    Text(stringResource(R.string.pspdf__clear_all), color = Color(barStyling.itemColor))
                }
            } else {
                // The empty text is a placeholder. With SpaceBetween, a lone child would sit at
                // the start, so the placeholder pushes the edit button to the end.
                Text("")
            }
            if (canEdit) {
                IconButton(onClick = ToggleEditingCallback(isEditing), modifier = Modifier.testTag("Annotations Edit")) {
                    Icon(painterResource(barStyling.editDoneIcon), contentDescription = null, tint = Color(barStyling.itemColor))
                }
            }
        }
    }

    // Confirming first closes the dialog and leaves edit mode, then calls onClearAll.
    if (shouldShowDeleteDialog.value) {
        AlertDialog(
            onDismissRequest = { shouldShowDeleteDialog.value = false },
            text = { Text(stringResource(R.string.pspdf__prompt_delete_all_annotations)) },
            confirmButton = {
                TextButton(onClick = {
                    shouldShowDeleteDialog.value = false
                    isEditing.value = false
                    onClearAll()
                }) { Text(stringResource(R.string.pspdf__delete)) }
            },
            dismissButton = {
                TextButton(onClick = { shouldShowDeleteDialog.value = false }) { Text(stringResource(R.string.pspdf__cancel)) }
            },
        )
    }
}
