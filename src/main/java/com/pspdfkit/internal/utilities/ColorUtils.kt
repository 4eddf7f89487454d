package com.pspdfkit.internal.utilities

import androidx.annotation.ColorInt

internal object ColorUtils {
    /** [colorToBrighten] moved 40% of the way towards white (a dark text colour becomes a grey one). */
    @JvmStatic
    @ColorInt
    fun brightenColor(@ColorInt colorToBrighten: Int): Int =
        androidx.core.graphics.ColorUtils.blendARGB(colorToBrighten, android.graphics.Color.WHITE, 0.4f)

    /** [color] with its alpha replaced by [alpha] (0–255). */
    @JvmStatic
    @ColorInt
    fun getColorWithAlpha(@ColorInt color: Int, alpha: Int): Int = androidx.core.graphics.ColorUtils.setAlphaComponent(color, alpha)
}
