/*
 * Fills a new text block with content and records an undo step for it. With a content reference,
 * it first inserts the referenced content; if that throws PSPDFKitException, it falls back to
 * inserting the plain text.
 */
package com.pspdfkit.internal.views.page.handler

import com.pspdfkit.exceptions.PSPDFKitException
import com.pspdfkit.internal.contentediting.models.ContentRef
import com.pspdfkit.internal.contentediting.models.TextBlock
import com.pspdfkit.internal.undo.contentediting.undoData

internal class AddNewTextBlockLambda(
    private val contentRef: ContentRef?,
    private val text: String,
    private val modeHandler: ContentEditingModeHandler
) : Function1<TextBlock, Unit> {
    override fun invoke(newTextBlock: TextBlock) {
        // Taken before either insertion runs; every path records the undo step with this same
        // value.
        val modifiedUndo = newTextBlock.undoData
        if (contentRef != null) {
            val inserted = try {
                modeHandler.handler.insertContentRef(
                    newTextBlock,
                    null,
                    contentRef.textBlockId,
                    contentRef.version,
                    contentRef.clusterRange
                )
                true
            } catch (exception: PSPDFKitException) {
                // Falls back to inserting the plain text.
                false
            }
            if (inserted) {
                // Returning here keeps the plain text from being inserted as well.
                modeHandler.recordNativeChangeUndoRedoForTextBlock(newTextBlock, modifiedUndo)
                return
            }
        }
        // Empty text skips the insert, yet the undo step is still recorded.
        if (text.length != 0) {
            modeHandler.handler.insertText(newTextBlock, text)
        }
        modeHandler.recordNativeChangeUndoRedoForTextBlock(newTextBlock, modifiedUndo)
    }
}
