/*
 * Renders one vertical pager page by giving content the page index and flags shifted down from
 * changed. Trace events surround the call only while tracing runs, and nothing is skipped here.
 */
package com.pspdfkit.compose.ui

import androidx.compose.foundation.pager.PagerScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

internal class PerPageLayoutVerticalPagerLambda(
    private val content: (Int, Composer, Int) -> Unit,
) : (PagerScope, Int, Composer, Int) -> Unit {

    override fun invoke(scope: PagerScope, page: Int, composer: Composer, changed: Int) {
        if (isTraceInProgress()) {
            traceEventStart(
                1688702815, changed, -1,
                "com.pspdfkit.compose.ui.PerPageLayout.<anonymous> (DocumentLayout.kt:71)",
            )
        }
        // Only bits 16 to 64 of changed are kept, so a changed value of 16 passes 2.
        content(page, composer, (changed shr 3) and 0xe)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
