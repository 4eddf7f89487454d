/*
 * Supplies the foreground content of a swipeable annotation list row. It draws an
 * AnnotationListItem styled from the outline theme, stretched to full width, and reports taps on
 * it to onItemClick.
 */
package com.pspdfkit.internal.ui.annotations

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.pspdfkit.internal.annotations.AnnotationListValues
import com.pspdfkit.internal.annotations.getAnnotationListItemStyling
import com.pspdfkit.internal.configuration.theming.OutlineViewThemeConfiguration
import com.pspdfkit.internal.views.outline.annotations.ListItem

/**
 * onItemClick is captured inside the clickable modifier's lambda, which an inline parameter allows
 * only if it is noinline or crossinline; because fillMaxWidth comes first, the whole row width is
 * clickable.
 */
@Suppress("FunctionName")
internal inline fun AnnotationsListComposableSwipeContent(
    theme: OutlineViewThemeConfiguration,
    listItem: ListItem,
    isItemEditableAndEditing: Boolean,
    values: AnnotationListValues,
    noinline onItemClick: (ListItem) -> Unit,
): @Composable RowScope.() -> Unit = {
    val styling = theme.getAnnotationListItemStyling()

    val roundedCornersBackgroundModifier =
        Modifier.fillMaxWidth().clickable { onItemClick(listItem) }

    AnnotationListItem(
        listItem = listItem,
        isItemEditableAndEditing = isItemEditableAndEditing,
        styling = styling,
        values = values,
        modifier = roundedCornersBackgroundModifier,
    )
}
