/*
 * Converts a native result into text blocks on the default dispatcher and merges them into the
 * mode handler's block map. Any failure is logged instead of rethrown.
 */
package com.pspdfkit.internal.views.page.handler

import com.pspdfkit.internal.contentediting.command.GetTextBlocks
import com.pspdfkit.internal.contentediting.models.TextBlock
import com.pspdfkit.internal.jni.NativeContentEditingResult
import com.pspdfkit.utils.PdfLog
import com.pspdfkit.utils.Size
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

/**
 * Converts the native content editing JSON result into text block model classes and stores them on the mode handler
 */
internal class ParseTextBlockDetailsLambda(
    private val pageSize: Size,
    private val nativeContentEditingResult: NativeContentEditingResult,
    private val modeHandler: ContentEditingModeHandler
) : suspend (CoroutineScope) -> Unit {
    /**
     * Only the conversion moves to Dispatchers.Default, so the assignment to textBlocks in collect
     * runs in the caller's coroutine; on an error, textBlocks stays unchanged.
     */
    override suspend fun invoke(coroutineScope: CoroutineScope) {
        flow<HashMap<UUID, TextBlock>> {
            val textBlocks = GetTextBlocks.getFullResultConverter(pageSize)
                .convertJSONResult(nativeContentEditingResult)
            // Keyed by id, so a repeated id keeps the last block. The later merge puts
            // modifiedTextBlocks on the right, so a modified block replaces the parsed one with
            // the same id.
            emit(textBlocks.associateByTo(HashMap()) { it.id })
        }.flowOn(Dispatchers.Default).catch { e ->
            PdfLog.e("PSPDF.ContEditModeHand", "parseTextBlockDetails(${modeHandler.pageIndex})", e)
        }.collect { indexedTextBlocks ->
            modeHandler.textBlocks = indexedTextBlocks + modeHandler.modifiedTextBlocks
        }
    }
}
