package com.pspdfkit.internal.configuration.theming

import android.content.Context
import androidx.annotation.ColorInt
import com.pspdfkit.R
import com.pspdfkit.internal.utilities.ThemeUtils

/** The contextual (annotation) toolbar's colours, from the activity theme. */
internal class ContextualToolbarStyle(context: Context) {
    @ColorInt
    val backgroundColor: Int = ThemeUtils.getThemeColor(context, androidx.appcompat.R.attr.colorPrimaryDark, R.color.pspdf__color_gray_dark)
}
