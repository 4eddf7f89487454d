/*
 * Each invocation launches the node's action in a new coroutine on the node's scope.
 */
package com.pspdfkit.internal.ui.composables

import kotlinx.coroutines.launch

internal class ZoomableNodeLaunchAction(
  private val node: ZoomableNode,
) : () -> Unit {

  override operator fun invoke() {
    node.coroutineScope.launch {
      node.action.invoke()
    }
  }
}
