/*
 * Holds the background and foreground colors for a popup menu, with a Material-theme default.
 */
package com.pspdfkit.compose.ui

import androidx.compose.material.Colors
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

data class PopupMenuColors(
    val backgroundColor: Color,
    val foregroundColor: Color
) {
    companion object {
        /**
         * Composable because the default argument reads MaterialTheme.colors, a composable getter;
         * surface and onSurface form a contrasting pair.
         */
        @Composable
        fun defaultFromSurface(colors: Colors = MaterialTheme.colors): PopupMenuColors =
            PopupMenuColors(
                backgroundColor = colors.surface,
                foregroundColor = colors.onSurface
            )
    }
}
