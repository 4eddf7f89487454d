/*
 * Holds a zoom level and pan offset in an observable state flow. A double tap animates the zoom,
 * and gesture updates cancel any running animation before they replace the state.
 */
package com.pspdfkit.configuration.compose

import android.animation.ValueAnimator
import androidx.compose.ui.geometry.Offset
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

class ZoomState(zoom: Float = 1f, offset: Offset = Offset.Zero) {

    private val _zoomState = MutableStateFlow(ZoomConfig(zoom, offset))
    val state = _zoomState.asStateFlow()
    val zoom: ZoomConfig get() = state.value

    val anim = ValueAnimator()
    fun toggleZoom(tapOffset: Offset, size: Offset) {
        // A zoom of exactly 1 animates to 2.5; any other zoom, such as 1.8, animates back to 1.
        anim.setFloatValues(state.value.zoom, if (state.value.zoom == 1f) 2.5f else 1f)
        anim.duration = 200
        // Clearing old listeners leaves only this tap's offset driving the frames.
        anim.removeAllUpdateListeners()
        anim.addUpdateListener { animator ->
            val newScale = animator.animatedValue as Float
            calculateDoubleTapOffset(newScale, size, tapOffset).let { doubleTapOffset ->
                _zoomState.value = state.value.copy(zoom = newScale, offset = doubleTapOffset)
            }
        }
        anim.start()
    }

    fun updateState(z: Float, o: Offset) {
        // Cancelling first keeps animation frames from overwriting gesture input.
        if (anim.isRunning) anim.cancel()
        // A zoom above 15 is ignored, so the state stays unchanged.
        if (z > 15.0) return // Prevent crazy zoom in
        _zoomState.value = state.value.copy(zoom = z, offset = o)
    }

    data class ZoomConfig(
        val zoom: Float  = 1f,
        val offset: Offset = Offset.Zero
    )
}
