/*
 * Groups the visual settings of a popup menu. Only the colors have no default, and default() fills
 * them in from the surface-based palette.
 */
package com.pspdfkit.compose.ui

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

data class PopupMenuAppearance(
    val colors: PopupMenuColors,
    val elevation: Dp = 3.dp,
    val shape: Shape = RoundedCornerShape(8.dp),
    val containerHorizontalPadding: Dp = 8.dp,
    val animationDuration: Int = 500,
) {
    companion object {
        @Composable
        fun default(): PopupMenuAppearance =
            PopupMenuAppearance(
                colors = PopupMenuColors.defaultFromSurface(),
            )
    }
}
