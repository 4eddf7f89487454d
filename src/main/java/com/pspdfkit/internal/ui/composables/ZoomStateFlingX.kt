/*
 * Continues a horizontal fling by decaying the X offset from the gesture's x velocity.
 */
package com.pspdfkit.internal.ui.composables

import androidx.compose.ui.unit.Velocity

internal suspend fun ZoomState.flingX(velocity: Velocity) {
    _offsetX.animateDecay(velocity.x, velocityDecay)
}
