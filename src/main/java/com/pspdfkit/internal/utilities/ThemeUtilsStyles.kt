package com.pspdfkit.internal.utilities

import android.content.Context
import android.util.TypedValue
import androidx.annotation.AttrRes
import androidx.annotation.StyleRes

/** The style that theme attribute [attr] points at, or [defaultStyle] when the theme sets none. */
@StyleRes
internal fun ThemeUtils.resolveStyleAttribute(context: Context, @AttrRes attr: Int, @StyleRes defaultStyle: Int): Int {
    val value = TypedValue()
    return if (context.theme.resolveAttribute(attr, value, true) && value.resourceId != 0) value.resourceId else defaultStyle
}
