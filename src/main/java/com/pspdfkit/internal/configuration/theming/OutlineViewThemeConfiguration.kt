/*
 * Reads the outline tabs' colours from SDK colour resources once, at construction, and reuses the
 * inherited text colour as defaultTextColor. The annotations tab copies its bar background, bar
 * icon and drag-handle colours from the bookmarks values, so a change to one of those bookmarks
 * colours changes both tabs. The icon fields are drawable resource ids, not colours.
 */
package com.pspdfkit.internal.configuration.theming

import android.content.Context
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import com.pspdfkit.R

/** Colours and icons of the outline tabs (bookmarks, annotations, document info). */
class OutlineViewThemeConfiguration(context: Context) : ThemeConfiguration(context) {
    /**
     * The superclass fields are initialised first, so color already holds the theme's
     * textColorPrimary or the SDK's black.
     */
    @ColorInt val defaultTextColor: Int = color
    @ColorInt val bookmarksBarBackgroundColor: Int = ContextCompat.getColor(context, R.color.pspdf__color_gray_light)
    @ColorInt val bookmarksBarIconColor: Int = ContextCompat.getColor(context, R.color.pspdf__color_gray_dark)
    @ColorInt val bookmarksCurrentPageColor: Int = ContextCompat.getColor(context, R.color.pspdf__color_teal)
    @ColorInt val bookmarksDeleteBackgroundColor: Int = ContextCompat.getColor(context, R.color.pspdf__color_red_light)
    @DrawableRes val bookmarksAddIcon: Int = R.drawable.pspdf__ic_add
    @DrawableRes val bookmarksDoneIcon: Int = R.drawable.pspdf__ic_done
    @DrawableRes val bookmarksEditIcon: Int = R.drawable.pspdf__ic_edit
    @DrawableRes val bookmarksDragHandleIcon: Int = R.drawable.pspdf__ic_drag_handle
    /**
     * These copies read fields declared above them. They must stay below those fields, because
     * Kotlin initialises properties in declaration order.
     */
    @ColorInt val annotationsBarBackgroundColor: Int = bookmarksBarBackgroundColor
    @ColorInt val annotationsBarIconColor: Int = bookmarksBarIconColor
    @ColorInt val annotationsDragHandleIconColor: Int = bookmarksBarIconColor
    @DrawableRes val annotationsDeleteIcon: Int = R.drawable.pspdf__ic_delete
    @DrawableRes val annotationsDragHandleIcon: Int = R.drawable.pspdf__ic_drag_handle
    @DrawableRes val annotationsDoneIcon: Int = R.drawable.pspdf__ic_done
    @DrawableRes val annotationsEditIcon: Int = R.drawable.pspdf__ic_edit
}
