/*
 * Builds the bookmark list's bottom-bar and item styling from the outline theme; both functions
 * only read theme values, so the order in which they are called does not matter.
 */
package com.pspdfkit.internal.ui.bookmarks

import com.pspdfkit.internal.configuration.theming.OutlineViewThemeConfiguration
import com.pspdfkit.internal.utilities.ColorUtils

/**
 * isEditing picks the done icon when true and the edit icon otherwise.
 */
internal fun OutlineViewThemeConfiguration.getBookmarkListBottomBarStyling(isEditing: Boolean):
    BookmarkListBottomBarStyling {
    return BookmarkListBottomBarStyling(
        backgroundColor = bookmarksBarBackgroundColor,
        bookmarkAddIcon = bookmarksAddIcon,
        editDoneIcon = if (isEditing) bookmarksDoneIcon else bookmarksEditIcon,
        iconTintColor = bookmarksBarIconColor,
    )
}

internal fun OutlineViewThemeConfiguration.getBookmarkListItemStyling(): BookmarkListItemStyling {
    // The subtitle colour is the default text colour passed through ColorUtils.brightenColor, not
    // a separate theme value.
    return BookmarkListItemStyling(
        dragHandleIcon = bookmarksDragHandleIcon,
        textColor = defaultTextColor,
        subtitleTextColor = ColorUtils.brightenColor(defaultTextColor),
        highlightTintColor = bookmarksCurrentPageColor,
    )
}
