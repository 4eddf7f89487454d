/*
 * Cold flow that renders text blocks lazily: nothing runs until collect, which then renders each
 * source block as it arrives.
 */
package com.pspdfkit.internal.views.page.handler

import android.graphics.Matrix
import com.pspdfkit.internal.contentediting.ContentEditingResult
import com.pspdfkit.internal.contentediting.command.RenderTextBlockResult
import com.pspdfkit.internal.contentediting.models.TextBlock
import com.pspdfkit.utils.Size
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Together with TextBlockMapCollector this forms a map operator: this class supplies the upstream
 * and the collector does the per-item transform.
 */
internal class TextBlockMapFlow(private val source: Flow<TextBlock>, private val handler: ContentEditingModeHandler, private val matrix: Matrix, private val pageSize: Size) : Flow<ContentEditingResult<RenderTextBlockResult>> {
    // Maps each text block of the source flow to its rendering result.
    override suspend fun collect(collector: FlowCollector<ContentEditingResult<RenderTextBlockResult>>) {
        // Each collect starts a fresh pass over the source, so collecting twice renders every
        // block again with the same matrix object.
        source.collect(TextBlockMapCollector(collector, handler, matrix, pageSize))
    }
}
