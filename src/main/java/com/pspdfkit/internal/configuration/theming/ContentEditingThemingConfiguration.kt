/*
 * Resolves the frame colors for normal and edited text blocks in content editing, in both normal
 * and inverted display modes, by reading styled attributes once in the constructor. Values set in
 * the theme win; otherwise the normal and edited colors fall back to the theme's colorPrimary.
 */
package com.pspdfkit.internal.configuration.theming

import android.content.Context

import androidx.annotation.ColorInt

import com.pspdfkit.R
import com.pspdfkit.internal.utilities.DrawingUtils
import com.pspdfkit.internal.utilities.ThemeUtils

internal class ContentEditingThemingConfiguration internal constructor(context: Context) {
    @ColorInt
    val blockFrameColor: Int
    @ColorInt
    val editedBlockFrameColor: Int
    @ColorInt
    val blockFrameColorInvertedMode: Int
    @ColorInt
    val editedBlockFrameColorInvertedMode: Int

    init {
        context.theme.obtainStyledAttributes(
            /* set = */ null,
            /* attrs = */ R.styleable.pspdf__ContentEditing,
            /* defStyleAttr = */ R.attr.pspdf__contentEditingStyle,
            /* defStyleRes = */ R.style.PSPDFKit_ContentEditing,
        ).apply {
            val themeColorPrimary = ThemeUtils.getThemeColor(
                context,
                R.attr.colorPrimary,
            )

            blockFrameColor = getColor(R.styleable.pspdf__ContentEditing_pspdf__textBlockFrameColor, themeColorPrimary)
            editedBlockFrameColor =
                getColor(R.styleable.pspdf__ContentEditing_pspdf__editedTextBlockFrameColor, themeColorPrimary)
            // Inverted-mode defaults are the inversion of the colors just resolved, so these reads
            // must stay after the two above.
            blockFrameColorInvertedMode =
                getColor(
                    R.styleable.pspdf__ContentEditing_pspdf__textBlockFrameColorInvertedMode,
                    DrawingUtils.invertColor(blockFrameColor),
                )
            editedBlockFrameColorInvertedMode =
                getColor(
                    R.styleable.pspdf__ContentEditing_pspdf__editedTextBlockFrameColorInvertedMode,
                    DrawingUtils.invertColor(editedBlockFrameColor),
                )
            // Frees the styled attributes for reuse; every read has to happen before this call.
            recycle()
        }
    }
}
