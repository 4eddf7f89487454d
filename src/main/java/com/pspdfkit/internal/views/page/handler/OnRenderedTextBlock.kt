/*
 * Records one finished text block render by bumping the shared counter, caching the result by
 * block id and refreshing the view.
 */
package com.pspdfkit.internal.views.page.handler

import com.pspdfkit.internal.contentediting.ContentEditingResult
import com.pspdfkit.internal.contentediting.command.RenderTextBlockResult
import kotlin.jvm.internal.Ref

internal fun ContentEditingModeHandler.onRenderedTextBlock(result: ContentEditingResult<RenderTextBlockResult>, renderedCount: Ref.IntRef, currentMatrixHash: Long) {
    // single text block rendered
    renderedCount.element++

    val renderTextBlockResult = result.convertedJSONResult
    val textRGBA = TextRendering(renderTextBlockResult, currentMatrixHash)
    // The !! throws if the converted result is null; a later render with the same block id
    // replaces the earlier entry.
    renderedTextBlocks[renderTextBlockResult!!.id] = textRGBA
    updateView()
}
