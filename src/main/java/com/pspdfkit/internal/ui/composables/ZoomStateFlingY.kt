/*
 * Continues a vertical fling by decaying the Y offset from the gesture's y velocity.
 */
package com.pspdfkit.internal.ui.composables

import androidx.compose.ui.unit.Velocity

internal suspend fun ZoomState.flingY(velocity: Velocity) {
    _offsetY.animateDecay(velocity.y, velocityDecay)
}
