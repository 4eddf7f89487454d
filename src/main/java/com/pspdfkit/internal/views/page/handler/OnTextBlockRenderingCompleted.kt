/*
 * Logs how a page's text block rendering run ended, with how many of the total blocks got
 * rendered.
 */
package com.pspdfkit.internal.views.page.handler

import com.pspdfkit.utils.PdfLog
import java.util.concurrent.CancellationException
import kotlin.jvm.internal.Ref

internal fun ContentEditingModeHandler.onTextBlockRenderingCompleted(e: Throwable?, renderedCount: Ref.IntRef, total: Int) {
    // A null error means normal completion; errors other than cancellation fall through with no
    // log and no state change.
    if (e == null) {
        PdfLog.d("PSPDF.ContEditModeHand", "Completed textblock rendering page $pageIndex (rendered ${renderedCount.element}/$total)")
        // Text rendering is switched off only after normal completion; cancellation leaves it
        // enabled.
        enableTextRendering(false)
    } else if (e is CancellationException) {
        PdfLog.d("PSPDF.ContEditModeHand", "Completed textblock rendering page $pageIndex by cancellation (rendered ${renderedCount.element}/$total)")
    }
}
