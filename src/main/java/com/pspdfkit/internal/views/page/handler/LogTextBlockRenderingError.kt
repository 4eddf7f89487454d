/*
 * Logs a text block rendering failure at error level, naming the handler's current page index and
 * the exception.
 */
package com.pspdfkit.internal.views.page.handler

import com.pspdfkit.utils.PdfLog

internal fun ContentEditingModeHandler.logTextBlockRenderingError(e: Throwable) {
    val errorTag = "PSPDF.ContEditModeHand"
    val errorMessage = "Error on textblock rendering page $pageIndex: $e"

    PdfLog.e(errorTag, errorMessage)
}
