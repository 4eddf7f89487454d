/* Stand-in for the PDF SDK's public API (the SDK can't be had here): main toolbar colours. */
package com.pspdfkit.compose.theme

import androidx.compose.ui.graphics.Color

data class MainToolbarColors(
    val containerColor: Color,
    val contentColor: Color,
    val popupToolbarColors: ToolbarPopupColors,
)
