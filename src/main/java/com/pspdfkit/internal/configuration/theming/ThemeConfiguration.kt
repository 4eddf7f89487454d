package com.pspdfkit.internal.configuration.theming

import android.content.Context
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import com.pspdfkit.R
import com.pspdfkit.internal.utilities.ThemeUtils

/** Colours and icons of a themed SDK view, read from the context's theme with the SDK's defaults. */
open class ThemeConfiguration(context: Context) {
    @ColorInt
    val backgroundColor: Int = ThemeUtils.getThemeColor(context, android.R.attr.colorBackground, R.color.pspdf__color_white)

    /** The background colour as the compose screens name it. */
    @ColorInt
    val background: Int = backgroundColor

    /** The text colour. */
    @ColorInt
    val color: Int = ThemeUtils.getThemeColor(context, android.R.attr.textColorPrimary).takeIf { it != 0 }
        ?: ContextCompat.getColor(context, R.color.pspdf__color_black)

    @DrawableRes
    val documentInfoContentIcon: Int = R.drawable.pspdf__ic_outline

    @DrawableRes
    val documentInfoChangesIcon: Int = R.drawable.pspdf__ic_info

    @DrawableRes
    val documentInfoSizeIcon: Int = R.drawable.pspdf__ic_size
}
