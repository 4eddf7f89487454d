/*
 * Forwards each emitted essentials result to the mode handler, passing both the converted list and
 * the raw native result.
 */
package com.pspdfkit.internal.views.page.handler

import com.pspdfkit.internal.contentediting.ContentEditingResult
import com.pspdfkit.internal.contentediting.models.TextBlockEssentials
import kotlinx.coroutines.flow.FlowCollector

/** Hands the queried text block essentials over to the mode handler. */
internal class UpdateTextBlockEssentialsCollector(
    private val modeHandler: ContentEditingModeHandler
) : FlowCollector<ContentEditingResult<List<TextBlockEssentials>>> {
    override suspend fun emit(result: ContentEditingResult<List<TextBlockEssentials>>) {
        // Called once per emitted result; nothing here filters or transforms it.
        modeHandler.onTextBlockEssentialsQueried(result.convertedJSONResult, result.nativeResult)
    }
}
