/*
 * Logs a failure from the text block essentials query, tagged with the handler's page index.
 */
package com.pspdfkit.internal.views.page.handler

import com.pspdfkit.internal.contentediting.ContentEditingResult
import com.pspdfkit.internal.contentediting.models.TextBlockEssentials
import com.pspdfkit.utils.PdfLog
import kotlinx.coroutines.flow.FlowCollector

internal class UpdateTextBlockEssentialsErrorHandler(private val modeHandler: ContentEditingModeHandler) : suspend (FlowCollector<ContentEditingResult<List<TextBlockEssentials>>>, Throwable) -> Unit {
    override suspend fun invoke(
        flowCollector: FlowCollector<ContentEditingResult<List<TextBlockEssentials>>>,
        throwable: Throwable
    ) {
        // The collector is not used, so nothing is emitted after an error and the exception is not
        // rethrown.
        PdfLog.e("PSPDF.ContEditModeHand", "updateTextBlockEssentials(${modeHandler.pageIndex})", throwable)
    }
}
