package com.pspdfkit.internal.utilities

import android.content.Context
import android.util.TypedValue
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

/** Values of the current theme. */
internal object ThemeUtils {
    /** The colour of theme attribute [attr], or 0 when the theme doesn't set it. */
    @JvmStatic
    @ColorInt
    fun getThemeColor(context: Context, @AttrRes attr: Int): Int = getThemeColor(context, attr, 0)

    /** The colour of theme attribute [attr], or the colour resource [defaultColorRes] (0: no colour) when unset. */
    @JvmStatic
    @ColorInt
    fun getThemeColor(context: Context, @AttrRes attr: Int, @ColorRes defaultColorRes: Int): Int {
        val value = TypedValue()
        if (context.theme.resolveAttribute(attr, value, true)) {
            return if (value.resourceId != 0) ContextCompat.getColor(context, value.resourceId) else value.data
        }
        return if (defaultColorRes != 0) ContextCompat.getColor(context, defaultColorRes) else 0
    }
}
