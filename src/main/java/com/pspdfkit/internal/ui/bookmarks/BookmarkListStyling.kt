/*
 * Groups the resource ids and colours for the bookmark list's bottom bar and rows into two
 * immutable data classes.
 */
package com.pspdfkit.internal.ui.bookmarks

import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes

/**
 * Icons are drawable resource ids; the tint is a packed ARGB colour int.
 */
internal data class BookmarkListBottomBarStyling(
    @ColorInt val backgroundColor: Int,
    @DrawableRes val bookmarkAddIcon: Int,
    @DrawableRes val editDoneIcon: Int,
    @ColorInt val iconTintColor: Int,
)

internal data class BookmarkListItemStyling(
    @DrawableRes val dragHandleIcon: Int,
    @ColorInt val textColor: Int,
    @ColorInt val subtitleTextColor: Int,
    @ColorInt val highlightTintColor: Int,
)
