package com.pspdfkit.internal.ui.composables

/** Resets the vertical offset to 0.0f immediately, without animation. */
internal suspend fun ZoomState.resetOffsetY() = _offsetY.snapTo(0f)
