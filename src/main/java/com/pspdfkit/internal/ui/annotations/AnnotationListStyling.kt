package com.pspdfkit.internal.ui.annotations

import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes

internal data class AnnotationListItemStyling(
    @ColorInt val itemBackgroundColor: Int,
    @ColorInt val mainTextColor: Int,
    @ColorInt val secondaryTextColor: Int,
    @DrawableRes val dragHandleIconSrc: Int,
    @ColorInt val dragHandleIconColor: Int,
)

internal data class AnnotationListBottomBarStyling(
    @ColorInt val backgroundColor: Int,
    @ColorInt val itemColor: Int,
    @DrawableRes val editDoneIcon: Int,
)

/** Height of one list row in pixels; the drag-to-reorder step. Set by the list from its values. */
internal var itemHeight: Int = 0
