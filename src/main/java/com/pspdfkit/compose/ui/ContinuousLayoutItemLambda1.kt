/*
 * Renders one lazy-list item by passing its index and the captured zoom state to content. The call
 * is skipped when the composer reports no change, and it is wrapped in a trace event while tracing
 * is active.
 */
package com.pspdfkit.compose.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.pspdfkit.internal.ui.composables.ZoomState

internal class ContinuousLayoutItemLambda1(
    private val content: (Int, ZoomState, Composer, Int) -> Unit,
    private val zoomState: ZoomState,
) : (LazyItemScope, Int, Composer, Int) -> Unit {

    override fun invoke(items: LazyItemScope, index: Int, composer: Composer, changed: Int) {
        var dirty = changed
        if ((changed and 112) == 0) {
            dirty = dirty or if (composer.changed(index)) 32 else 16
        }
        // Skip when the index is unchanged and the composer allows skipping.
        if ((dirty and 721) == 144 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(
                436408980, dirty, -1,
                "com.pspdfkit.compose.ui.ContinuousLayout.<anonymous>.<anonymous>.<anonymous>.<anonymous> (DocumentLayout.kt:51)",
            )
        }
        // A dirty value of 144, shifted right by 3, is 18, and masking that with 0xe passes 2.
        content(index, zoomState, composer, (dirty shr 3) and 0xe)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
