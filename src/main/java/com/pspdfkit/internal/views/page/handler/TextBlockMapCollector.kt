/*
 * Collector adapter that renders each emitted text block with the stored handler, matrix and page
 * size, then forwards the result downstream.
 */
package com.pspdfkit.internal.views.page.handler

import android.graphics.Matrix
import com.pspdfkit.internal.contentediting.ContentEditingResult
import com.pspdfkit.internal.contentediting.command.RenderTextBlockResult
import com.pspdfkit.internal.contentediting.models.TextBlock
import com.pspdfkit.utils.Size
import kotlinx.coroutines.flow.FlowCollector

internal class TextBlockMapCollector<T>(private val collector: FlowCollector<ContentEditingResult<RenderTextBlockResult>>, private val handler: ContentEditingModeHandler, private val matrix: Matrix, private val pageSize: Size) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // The cast throws ClassCastException for a value that is not a TextBlock; rendering runs
        // inside emit, so each block finishes before the next is forwarded.
        val renderTextBlockResult: ContentEditingResult<RenderTextBlockResult> =
            handler.renderTextBlock((value as TextBlock), matrix, pageSize)
        collector.emit(renderTextBlockResult)
    }
}
