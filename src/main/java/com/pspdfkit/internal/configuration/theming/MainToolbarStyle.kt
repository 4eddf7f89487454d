/*
 * Resolves the main toolbar's background, text colour and popup theme from the context's theme
 * once, at construction. Each lookup passes an SDK colour, or AppCompat's light overlay, as the
 * value to use when the attribute yields none.
 */
package com.pspdfkit.internal.configuration.theming

import android.content.Context
import androidx.annotation.ColorInt
import androidx.annotation.StyleRes
import com.pspdfkit.R
import com.pspdfkit.internal.utilities.ThemeUtils
import com.pspdfkit.internal.utilities.resolveStyleAttribute

/** The main toolbar's colours and popup theme, from the activity theme (appcompat's primary colour). */
internal class MainToolbarStyle(context: Context) {
    @ColorInt
    val backgroundColor: Int = ThemeUtils.getThemeColor(context, androidx.appcompat.R.attr.colorPrimary, R.color.pspdf__color_teal)

    /**
     * Uses the inverse primary text colour of the theme, with white as the SDK fallback.
     */
    @ColorInt
    val textColor: Int = ThemeUtils.getThemeColor(context, android.R.attr.textColorPrimaryInverse, R.color.pspdf__color_white)

    /**
     * This is a style resource id, not a colour, to be applied as the toolbar's popup theme.
     */
    @StyleRes
    val popupTheme: Int = ThemeUtils.resolveStyleAttribute(context, androidx.appcompat.R.attr.actionBarPopupTheme, androidx.appcompat.R.style.ThemeOverlay_AppCompat_Light)
}
