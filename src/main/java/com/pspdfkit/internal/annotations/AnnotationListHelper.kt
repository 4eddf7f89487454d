package com.pspdfkit.internal.annotations

import com.pspdfkit.internal.configuration.theming.OutlineViewThemeConfiguration
import com.pspdfkit.internal.ui.annotations.AnnotationListBottomBarStyling
import com.pspdfkit.internal.ui.annotations.AnnotationListItemStyling
import com.pspdfkit.internal.utilities.ColorUtils
import com.pspdfkit.internal.views.outline.annotations.ListItem

/**
 * Returns the items between the closest page header at or before [index] and the next page header.
 */
internal fun calculateItemsBetweenHeaders(index: Int, items: List<ListItem>): List<ListItem> {
    // Search includes index itself; index must be within items. With [H, A, B, H, C] and index 2,
    // start is 1 and end is 3, giving [A, B].
    val start = (index downTo 0).firstOrNull { items[it].isHeader() }?.plus(1) ?: 0
    // End is exclusive; with no later header the slice runs to the list end.
    val end = (index until items.size).firstOrNull { items[it].isHeader() } ?: items.size
    return items.subList(start, end)
}

/**
 * Only page headers split the list into page groups.
 */
internal fun ListItem.isHeader(): Boolean = this is ListItem.PageHeaderListItem

/**
 * Styling for annotation list items, derived from this theme configuration.
 */
internal fun OutlineViewThemeConfiguration.getAnnotationListItemStyling() = AnnotationListItemStyling(
    itemBackgroundColor = backgroundColor,
    mainTextColor = defaultTextColor,
    secondaryTextColor = ColorUtils.brightenColor(colorToBrighten = defaultTextColor),
    dragHandleIconSrc = annotationsDragHandleIcon,
    dragHandleIconColor = annotationsDragHandleIconColor
)

/**
 * Styling for the bottom bar holding the action buttons of the annotation list, derived from this theme configuration.
 */
internal fun OutlineViewThemeConfiguration.getAnnotationListBottomBarStyling(isEditing: Boolean) = AnnotationListBottomBarStyling(
    backgroundColor = annotationsBarBackgroundColor,
    itemColor = annotationsBarIconColor,
    editDoneIcon = if (isEditing) annotationsDoneIcon else annotationsEditIcon
)

/**
 * Filters all [ListItem.AnnotationListItem] of current list for the provided [pageIndex].
 */
internal fun List<ListItem>.getAnnotationsListItemsForPageIndex(pageIndex: Int) = this
    .filterIsInstance<ListItem.AnnotationListItem>()
    .filter { it.pageIndex == pageIndex }
