/* Stand-in for the PDF SDK's public API (the SDK can't be had here): toolbar popup colours. */
package com.pspdfkit.compose.theme

import androidx.compose.ui.graphics.Color

data class ToolbarPopupColors(val containerColor: Color)
