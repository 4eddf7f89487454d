package com.pspdfkit.internal.undo.contentediting

import com.pspdfkit.internal.contentediting.models.ClusterRange
import com.pspdfkit.internal.contentediting.models.Vec2
import com.pspdfkit.undo.edit.Edit
import java.util.UUID

/** An undoable edit of one text block. */
internal abstract class ContentEditingEdit(val pageIndex: Int, val textBlockId: UUID) : Edit()

/** What the engine needs to bring a text block back to a version: the version, its selection and cursor. */
internal data class UndoData(val version: Int, val selection: ClusterRange?, val cursor: Int?, val externalControlState: Any?)

/** A text change of a block made by the engine, from the state before to the state after. */
internal class ContentEditingNativeChangeEdit(pageIndex: Int, textBlockId: UUID, val before: UndoData, val after: UndoData) :
    ContentEditingEdit(pageIndex, textBlockId)

/** A text block moved and/or resized: anchor and width before and after; null where that part didn't change. */
internal class ContentEditingTextBlockMoveAndResizeEdit(
    pageIndex: Int,
    textBlockId: UUID,
    private val anchorBefore: Vec2?,
    private val anchorAfter: Vec2?,
    private val widthBefore: Float?,
    private val widthAfter: Float?,
) : ContentEditingEdit(pageIndex, textBlockId) {
    /** The anchor to go back to on undo, or forward to on redo. */
    fun getAnchor(isUndo: Boolean): Vec2? = if (isUndo) anchorBefore else anchorAfter

    fun getSize(isUndo: Boolean): Number? = if (isUndo) widthBefore else widthAfter
}
