/*
 * Replays a text block's move or resize on undo or redo by applying the edit's anchor and size for
 * that direction to the block changed on the edit's page. If a mode handler is active for that
 * page, the block is moved, resized and selected through it. Otherwise the block model is changed
 * directly: its anchor is moved, and the width result from the special-mode handler replaces its
 * update info. Any exception is rethrown as an UndoEditFailedException that names the direction.
 */
package com.pspdfkit.internal.undo.contentediting

import com.pspdfkit.internal.specialMode.handler.ContentEditingSpecialModeHandler
import com.pspdfkit.internal.undo.BaseUndoExecutor
import com.pspdfkit.undo.exceptions.UndoEditFailedException

internal class ContentEditingTextBlockMoveAndResizeUndoExecutor(
    private val handler: ContentEditingSpecialModeHandler,
    listener: BaseUndoExecutor.UndoExecutorListener<in ContentEditingTextBlockMoveAndResizeEdit>? = null
) : ContentEditingUndoExecutor<ContentEditingTextBlockMoveAndResizeEdit>(
    ContentEditingTextBlockMoveAndResizeEdit::class.java,
    listener
) {

    private fun performUndoRedoOperation(
        edit: ContentEditingTextBlockMoveAndResizeEdit,
        isUndo: Boolean
    ) {
        try {
            // If no modified block matches the page and id, the edit is skipped without an error.
            val modifiedTextBlock = handler.getModifiedTextBlock(edit.pageIndex, edit.textBlockId)
                ?: return

            // The page handler is only present while the page is displayed.
            val modeHandler = handler.activePageModeHandlers.find {
                it.pageIndex == edit.pageIndex
            }

            if (modeHandler != null) {
                modifiedTextBlock?.also {
                    modeHandler.moveAndResizeTextBlock(
                        it,
                        edit.getAnchor(isUndo)?.asPointF,
                        edit.getSize(isUndo)
                    )
                    modeHandler.setSelectedTextBlock(it.id)
                }
            } else {
                modifiedTextBlock?.apply {
                    // A null anchor or size for this direction leaves that property as it is.
                    edit.getAnchor(isUndo)?.let { anchorToSet ->
                        moveAnchorTo(anchorToSet)
                    }
                }

                edit.getSize(isUndo)?.let { newSize ->
                    modifiedTextBlock?.apply {
                        // The JSON result of the width change becomes the block's new update info.
                        setNewUpdateInfo(handler.setWidth(this, newSize.toFloat()).convertedJSONResult, null)
                    }
                }
            }
        } catch (e: Exception) {
            throw UndoEditFailedException("Content Editing ${if (isUndo) "undo" else "redo"} operation failed", e)
        }
    }

    override fun doRedo(edit: ContentEditingTextBlockMoveAndResizeEdit) {
        // Passing false selects the edit's redo-side anchor and size.
        performUndoRedoOperation(edit, false)
    }

    override fun doUndo(edit: ContentEditingTextBlockMoveAndResizeEdit) {
        performUndoRedoOperation(edit, true)
    }
}
