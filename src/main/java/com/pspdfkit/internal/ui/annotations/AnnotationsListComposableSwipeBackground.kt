/*
 * Supplies the background drawn behind a swipeable annotation list row. While the item is editable
 * and being edited, that background is a delete background with the theme's colour and delete
 * icon. The opt-in is needed because DismissState comes from the experimental Material API.
 */
@file:OptIn(ExperimentalMaterialApi::class)

package com.pspdfkit.internal.ui.annotations

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material.DismissState
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.pspdfkit.internal.annotations.AnnotationListValues
import com.pspdfkit.internal.configuration.theming.OutlineViewThemeConfiguration
import com.pspdfkit.internal.ui.composables.SwipeDeleteBackground
import com.pspdfkit.internal.ui.composables.SwipeDeleteBackgroundStyling

/**
 * When isItemEditableAndEditing is false, the returned lambda emits nothing, so the row has an
 * empty background.
 */
@Suppress("FunctionName")
internal inline fun AnnotationsListComposableSwipeBackground(
    isItemEditableAndEditing: Boolean,
    dismissState: DismissState,
    theme: OutlineViewThemeConfiguration,
    values: AnnotationListValues,
): @Composable RowScope.() -> Unit = {
    if (isItemEditableAndEditing) {
        // The current swipe direction is taken from dismissState, and the height is set to
        // listItemHeight so the background fills one row.
        SwipeDeleteBackground(
            direction = dismissState.dismissDirection,
            backgroundColor = theme.bookmarksDeleteBackgroundColor,
            deleteIconDrawable = theme.annotationsDeleteIcon,
            styling = SwipeDeleteBackgroundStyling(),
            modifier = Modifier.height(values.listItemHeight).fillMaxWidth(),
        )
    }
}
