/*
 * Holds scale and x/y pan in three Animatables. Whenever the layout size or the scale changes, the
 * pan bounds are recomputed from both. The zoomable modifier pushes the layout size in on each
 * measure. Pinch and pan steps snap to new values, while double-tap toggling animates all three
 * together.
 */
package com.pspdfkit.internal.ui.composables

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.DecayAnimationSpec
import androidx.compose.animation.core.exponentialDecay
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Stable
import androidx.compose.runtime.remember
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import com.pspdfkit.configuration.compose.calculateDoubleTapOffset
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

/** Scale and pan of a zoomable page: scale 1 to [maxScale], the pan kept inside the scaled page. */
@Stable
class ZoomState internal constructor(
    val contentSize: Size,
    internal val velocityDecay: DecayAnimationSpec<Float>,
    private val maxScale: Float = 5f,
) {
    private val _scale = Animatable(1f)
    internal val _offsetX: Animatable<Float, AnimationVector1D> = Animatable(0f)
    internal val _offsetY: Animatable<Float, AnimationVector1D> = Animatable(0f)
    /**
     * This stays Zero until the first setLayoutSize, so every pan bound is 0 before the first
     * measure.
     */
    private var layoutSize = Size.Zero

    val scale: Float get() = _scale.value
    val offsetX: Float get() = _offsetX.value
    val offsetY: Float get() = _offsetY.value

    internal fun setLayoutSize(size: Size) {
        layoutSize = size
        updateBounds(scale)
    }

    private fun updateBounds(forScale: Float) {
        // A scaled page grows around its centre, so it can shift by half its extra width. For
        // example, width 1000 at scale 2 gives maxX 500. At scale 1 or below the bound is 0.
        val maxX = (layoutSize.width * (forScale - 1f) / 2f).coerceAtLeast(0f)
        val maxY = (layoutSize.height * (forScale - 1f) / 2f).coerceAtLeast(0f)
        // Animatable clamps values from snapTo and from animations into these bounds.
        _offsetX.updateBounds(-maxX, maxX)
        _offsetY.updateBounds(-maxY, maxY)
    }

    /** Animates to [targetScale], keeping the content under [position] in place. */
    suspend fun toggleScale(targetScale: Float, position: Offset) {
        val offset = calculateDoubleTapOffset(targetScale, Offset(layoutSize.width, layoutSize.height), position)
        // Bounds are widened to the larger of the target and current scale for the animation. When
        // zooming out from 2.5 to 1, the offsets are therefore not clipped mid-animation. They are
        // narrowed to the target's bounds once the animation ends.
        updateBounds(maxOf(targetScale, scale))
        // coroutineScope waits for all three animations, so the final updateBounds runs only after
        // they finish.
        coroutineScope {
            launch { _scale.animateTo(targetScale) }
            launch { _offsetX.animateTo(offset.x) }
            launch { _offsetY.animateTo(offset.y) }
        }
        updateBounds(targetScale)
    }

    /** Applies one step of a pinch ([zoom]) and pan ([pan]) gesture. */
    internal suspend fun applyGesture(pan: Offset, zoom: Float) {
        // For example, scale 4 with zoom 1.5 gives 6, which is coerced to 5.
        val newScale = (scale * zoom).coerceIn(1f, maxScale)
        _scale.snapTo(newScale)
        // Bounds are updated before the pan is applied, so the pan is clamped against the new
        // scale.
        updateBounds(newScale)
        _offsetX.snapTo(offsetX + pan.x)
        _offsetY.snapTo(offsetY + pan.y)
    }
}

/**
 * Keyed on contentSize: a new size yields a fresh state at scale 1 and drops the current zoom.
 */
@Composable
fun rememberZoomState(contentSize: Size): ZoomState =
    remember(contentSize) { ZoomState(contentSize, exponentialDecay()) }
