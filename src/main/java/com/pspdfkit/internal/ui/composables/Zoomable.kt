/*
 * Makes content zoomable through a single node that handles both pointer input and layout. The
 * node measures its child, reports that size to ZoomState, and places the child with a layer
 * scaled and translated by the state's values. Double-tap toggles between 1 and 2.5. Each
 * transform-gesture event applies the pinch and pan, then runs the node's reset action.
 */
package com.pspdfkit.internal.ui.composables

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.input.pointer.SuspendingPointerInputModifierNode
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.node.DelegatingNode
import androidx.compose.ui.node.LayoutModifierNode
import androidx.compose.ui.node.ModifierNodeElement
import androidx.compose.ui.unit.Constraints
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

/** Pinch to zoom, pan the zoomed content, double-tap to zoom in at the tap and back out. */
internal fun Modifier.zoomable(zoomState: ZoomState): Modifier = this then ZoomableElement(zoomState)

/**
 * Being a data class, the element compares equal for the same ZoomState. A different state is
 * passed to the existing node through update rather than creating a new node.
 */
private data class ZoomableElement(val zoomState: ZoomState) : ModifierNodeElement<ZoomableNode>() {
    override fun create() = ZoomableNode(zoomState)

    override fun update(node: ZoomableNode) {
        // The gesture code reads the node's property each time, so a swapped state takes effect
        // without restarting input handling.
        node.zoomState = zoomState
    }
}

internal class ZoomableNode(var zoomState: ZoomState) : DelegatingNode(), LayoutModifierNode {

    /** Run after each pinch or pan: a page zoomed back to 1x goes back to its place. */
    val action: suspend () -> Unit = {
        if (zoomState.scale <= 1f) {
            // At scale 1 or below, the horizontal pan is forced back to 0.
            zoomState._offsetX.snapTo(0f)
            zoomState.resetOffsetY()
        }
    }

    init {
        delegate(
        SuspendingPointerInputModifierNode {
            // The tap detector and the transform detector run concurrently on the same pointer
            // events.
            coroutineScope {
                launch { detectTapGestures(onDoubleTap = ZoomableNodeDoubleTapLaunch(this@ZoomableNode)) }
                launch {
                    // The callback here is not suspending, so the suspending applyGesture is
                    // launched on the node's coroutine scope.
                    detectTransformGestures { _, pan, zoom, _ ->
                        coroutineScope.launch {
                            zoomState.applyGesture(pan, zoom)
                        }
                        ZoomableNodeLaunchAction(this@ZoomableNode).invoke()
                    }
                }
            }
            },
        )
    }

    suspend fun onDoubleTap(position: Offset) {
        // Only a scale of exactly 1 zooms in to 2.5. Any other scale, such as 1.2 after a pinch,
        // zooms back out to 1.
        zoomState.toggleScale(if (zoomState.scale == 1f) 2.5f else 1f, position)
    }

    override fun MeasureScope.measure(measurable: Measurable, constraints: Constraints): MeasureResult {
        // The child is measured with the incoming constraints, and the node takes the child's size
        // unchanged.
        val placeable = measurable.measure(constraints)
        // The size is reported on every measure, so the pan bounds follow layout changes.
        zoomState.setLayoutSize(Size(placeable.width.toFloat(), placeable.height.toFloat()))
        return layout(placeable.width, placeable.height) {
            // The layer transform changes only drawing, not layout. Scaling uses the layer's
            // default centre origin, which matches the half-extra-size pan bounds in ZoomState.
            placeable.placeWithLayer(0, 0) {
                scaleX = zoomState.scale
                scaleY = zoomState.scale
                translationX = zoomState.offsetX
                translationY = zoomState.offsetY
            }
        }
    }
}
