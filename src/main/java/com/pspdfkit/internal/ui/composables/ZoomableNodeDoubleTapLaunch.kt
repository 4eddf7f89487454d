/*
 * Turns each double-tap position into a coroutine launched on the node's scope that runs
 * onDoubleTap.
 */
package com.pspdfkit.internal.ui.composables

import androidx.compose.ui.geometry.Offset
import kotlinx.coroutines.launch

internal class ZoomableNodeDoubleTapLaunch(
  private val node: ZoomableNode,
) : (Offset) -> Unit {

  override fun invoke(position: Offset) {
    node.coroutineScope.launch {
      node.onDoubleTap(position)
    }
  }
}
