/*
 * Queries the native handler for the paragraph essentials of one page and emits the result as a
 * single value, with no conversion.
 */
package com.pspdfkit.internal.views.page.handler

import com.pspdfkit.internal.contentediting.ContentEditingResult
import com.pspdfkit.internal.contentediting.models.TextBlockEssentials
import kotlinx.coroutines.flow.FlowCollector

/** Emits the detected text paragraph essentials of the handler's page. */
internal class UpdateTextBlockEssentialsFlow(
    private val modeHandler: ContentEditingModeHandler
) : suspend (FlowCollector<ContentEditingResult<List<TextBlockEssentials>>>) -> Unit {
    override suspend fun invoke(
        flowCollector: FlowCollector<ContentEditingResult<List<TextBlockEssentials>>>
    ) {
        // Only one emit per run, so a collector sees at most one result each time the flow is
        // collected.
        flowCollector.emit(
            modeHandler.handler.detectTextParagraphsEssentials(
                modeHandler.pageIndex
            )
        )
    }
}
