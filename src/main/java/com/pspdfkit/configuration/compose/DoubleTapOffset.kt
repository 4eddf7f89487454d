package com.pspdfkit.configuration.compose

import androidx.compose.ui.geometry.Offset

/**
 * The pan that keeps the point [tap] of a view of [size] in place when the view is scaled by
 * [scale] about its centre.
 */
fun calculateDoubleTapOffset(scale: Float, size: Offset, tap: Offset): Offset =
    (tap - size / 2f) * (1f - scale)
