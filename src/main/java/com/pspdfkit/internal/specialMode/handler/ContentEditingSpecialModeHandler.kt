/*
 * Drives content editing through one NativeContentEditor session. Each operation wraps its
 * arguments in a command object and runs it on that editor. It returns the converted JSON result
 * together with the raw native result. Changes go through edit, which records the block by page
 * and id, sets the unsaved flag and notifies content-change listeners. Queries, rendering,
 * selection and block creation skip that bookkeeping. Page sizes come from the getPageSize
 * callback.
 */
package com.pspdfkit.internal.specialMode.handler

import android.graphics.Matrix
import com.pspdfkit.internal.contentediting.ContentEditingCommand
import com.pspdfkit.internal.contentediting.ContentEditingResult
import com.pspdfkit.internal.contentediting.ContentEditor
import com.pspdfkit.internal.contentediting.command.AvailableFaces
import com.pspdfkit.internal.contentediting.command.CreateTextBlock
import com.pspdfkit.internal.contentediting.command.CursorColor
import com.pspdfkit.internal.contentediting.command.DetectParagraphs
import com.pspdfkit.internal.contentediting.command.EditTextBlock
import com.pspdfkit.internal.contentediting.command.GetTextBlocks
import com.pspdfkit.internal.contentediting.command.InsertContentRef
import com.pspdfkit.internal.contentediting.command.Layout
import com.pspdfkit.internal.contentediting.command.RenderTextBlock
import com.pspdfkit.internal.contentediting.command.RenderTextBlockResult
import com.pspdfkit.internal.contentediting.command.SaveToDocument
import com.pspdfkit.internal.contentediting.command.SelectionColor
import com.pspdfkit.internal.contentediting.command.SetTextBlockAlignment
import com.pspdfkit.internal.contentediting.command.SetTextBlockWidth
import com.pspdfkit.internal.contentediting.command.TextBlockInput
import com.pspdfkit.internal.contentediting.models.Alignment
import com.pspdfkit.internal.contentediting.models.ClusterRange
import com.pspdfkit.internal.contentediting.models.ExternalControlState
import com.pspdfkit.internal.contentediting.models.FaceListEntry
import com.pspdfkit.internal.contentediting.models.StyleInfo
import com.pspdfkit.internal.contentediting.models.TextBlock
import com.pspdfkit.internal.contentediting.models.TextBlockEssentials
import com.pspdfkit.internal.contentediting.models.TextBlockStyleInfo
import com.pspdfkit.internal.contentediting.models.UpdateInfo
import com.pspdfkit.internal.jni.NativeContentEditingCommand
import com.pspdfkit.internal.jni.NativeContentEditor
import com.pspdfkit.internal.undo.contentediting.ContentEditingEdit
import com.pspdfkit.internal.views.document.ContentEditorListenersCollection
import com.pspdfkit.internal.views.page.handler.ContentEditingModeHandler
import com.pspdfkit.ui.special_mode.controller.ContentEditingController
import com.pspdfkit.utils.Size
import java.util.UUID

/**
 * The content-editing mode of a document: runs each edit as a command on the engine's editing
 * session, keeps the text blocks that were edited and tells the listeners about the changes.
 */
internal class ContentEditingSpecialModeHandler(
    private val getPageSize: (Int) -> Size,
    val listeners: ContentEditorListenersCollection = ContentEditorListenersCollection(),
) : ContentEditor, ContentEditingController {
    /**
     * One native editor per handler; every command of this class runs on it.
     */
    private val nativeContentEditor = NativeContentEditor()
    /**
     * Page index, then block id, then block. The stored value is the caller's own TextBlock
     * object, so later changes made to it are visible here.
     */
    private val modifiedTextBlocks = HashMap<Int, MutableMap<UUID, TextBlock>>()
    val activePageModeHandlers = ArrayList<ContentEditingModeHandler>()

    /** The edits recorded for undo, oldest first. */
    val recordedEdits = ArrayList<ContentEditingEdit>()
    /**
     * Set by each edit and cleared only by the path-less saveToDocument; saving to a path leaves
     * it as it was.
     */
    private var unsavedChanges = false

    fun enterContentEditingMode() = listeners.notifyContentEditingModeEntered(this)

    fun exitContentEditingMode() = listeners.notifyContentEditingModeExited(this)

    fun getModifiedTextBlock(pageIndex: Int, textBlockId: UUID): TextBlock? = modifiedTextBlocks[pageIndex]?.get(textBlockId)

    fun getModifiedTextBlocks(pageIndex: Int): Map<UUID, TextBlock> = modifiedTextBlocks[pageIndex] ?: emptyMap()

    override fun hasUnsavedChanges() = unsavedChanges

    /**
     * execute talks to the engine and convertNativeResult turns its answer into R; both are kept
     * so callers can also reach the raw result.
     */
    private fun <I : Any, R> run(command: ContentEditingCommand<I, R>): ContentEditingResult<R> {
        val nativeResult = command.execute(nativeContentEditor)
        return ContentEditingResult(command.convertNativeResult(nativeResult), nativeResult)
    }

    /** Runs an edit of [textBlock] and keeps the block as modified. */
    private fun edit(textBlock: TextBlock, command: ContentEditingCommand<*, UpdateInfo>): ContentEditingResult<UpdateInfo> {
        // The command runs first, so if it throws, the block is not recorded, the flag stays
        // unchanged and no listener is told.
        val result = run(command)
        // getOrPut creates a page's map on that page's first edit; editing the same block again
        // just replaces the entry with itself.
        modifiedTextBlocks.getOrPut(textBlock.pageIndex) { HashMap() }[textBlock.id] = textBlock
        unsavedChanges = true
        listeners.notifyContentChanged(textBlock.id)
        return result
    }

    private fun editText(textBlock: TextBlock, command: NativeContentEditingCommand, input: TextBlockInput) =
        edit(textBlock, EditTextBlock(command, textBlock, getPageSize(textBlock.pageIndex), input))

    override fun insertText(textBlock: TextBlock, text: String, insertAt: Int?) =
        editText(textBlock, NativeContentEditingCommand.INSERT_TEXT, TextBlockInput(textBlock.id, text = text, cursor = insertAt))

    /**
     * Query only: nothing is recorded and no listener is told.
     */
    override fun getTextBlocksEssentials(pageIndex: Int) = run(GetTextBlocks(pageIndex, getPageSize(pageIndex)))

    override fun detectTextParagraphsEssentials(pageIndex: Int) = run(DetectParagraphs(pageIndex, getPageSize(pageIndex)))

    override fun getFaceList(): List<FaceListEntry> = run(AvailableFaces()).convertedJSONResult

    override fun applyFormat(textBlock: TextBlock, styleInfo: StyleInfo) =
        editText(textBlock, NativeContentEditingCommand.APPLY_FORMAT, TextBlockInput(textBlock.id, styleInfo = styleInfo))

    /**
     * Listeners first hear of the content change from edit, then of the block style, which is read
     * from textBlock.state after the command.
     */
    override fun setAlignment(textBlock: TextBlock, newAlignment: Alignment) =
        edit(textBlock, SetTextBlockAlignment(textBlock, getPageSize(textBlock.pageIndex), newAlignment)).also { notifyTextBlockStyle(textBlock) }

    override fun setLineSpacingFactor(textBlock: TextBlock, newFactor: Float?): ContentEditingResult<UpdateInfo> {
        // externalControlState returns a copy, so the new factor reaches only the command, and a
        // null factor becomes 1. The block's own state is updated after edit returns, so a Layout
        // that throws leaves the state as it was.
        val state = textBlock.externalControlState.apply { lineSpacingFactor = newFactor ?: 1f }
        return edit(textBlock, Layout(textBlock, getPageSize(textBlock.pageIndex), null, null, state)).also {
            textBlock.state.lineSpacingFactor = state.lineSpacingFactor
            notifyTextBlockStyle(textBlock)
        }
    }

    private fun notifyTextBlockStyle(textBlock: TextBlock) =
        listeners.notifyContentTextBlockStyleChanged(textBlock.id, TextBlockStyleInfo(textBlock.state.alignment, textBlock.state.lineSpacingFactor))

    override fun setWidth(textBlock: TextBlock, newWidth: Float?) = edit(textBlock, SetTextBlockWidth(textBlock, getPageSize(textBlock.pageIndex), newWidth))

    /** Tells the engine where [textBlock] is anchored now. */
    fun layout(textBlock: TextBlock) =
        edit(textBlock, Layout(textBlock, getPageSize(textBlock.pageIndex), null, null, textBlock.externalControlState))

    /**
     * These are cluster indexes with the end excluded, as in ClusterRange. characterIndexToCluster
     * converts character indexes to them.
     */
    override fun deleteRangeByCluster(textBlock: TextBlock, startCluster: Int, endCluster: Int) =
        editText(textBlock, NativeContentEditingCommand.DELETE_RANGE, TextBlockInput(textBlock.id, selection = ClusterRange(startCluster, endCluster)))

    override fun saveToDocument(): ContentEditingResult<Unit> = run(SaveToDocument(null)).also { unsavedChanges = false }

    override fun saveToDocument(path: String, textBlocks: List<TextBlock>): ContentEditingResult<Unit> = run(SaveToDocument(path))

    /**
     * A selection change is not an edit: the block is not recorded, the flag stays and only
     * selection listeners hear of it. No page size is passed, so EditTextBlock gets null.
     */
    override fun setSelection(textBlock: TextBlock, cursor: Int?, selection: ClusterRange?): ContentEditingResult<UpdateInfo> {
        val result = run(EditTextBlock(NativeContentEditingCommand.SET_SELECTION, textBlock, null, TextBlockInput(textBlock.id, cursor = cursor, selection = selection)))
        val info = result.convertedJSONResult
        // Without a selection, the cursor is reported as an empty range: cursor 7 gives 7 to 7,
        // and with no cursor either, 0 to 0.
        val range = info.selection ?: ClusterRange(info.cursor ?: 0, info.cursor ?: 0)
        listeners.notifyContentSelectionChanged(textBlock.id, range.begin, range.end, info.styleInfo, false)
        return result
    }

    /**
     * Rendering does none of the edit bookkeeping and uses the caller's pageSize, not getPageSize.
     */
    override fun renderTextBlock(
        pageIndex: Int,
        textBlock: TextBlock,
        transformation: Matrix,
        pageSize: Size,
        invertColors: Boolean,
        selectionColor: SelectionColor?,
        cursorColor: CursorColor?,
    ): ContentEditingResult<RenderTextBlockResult> = run(RenderTextBlock(textBlock, transformation, pageSize, invertColors, selectionColor, cursorColor))

    /**
     * Inserts content of version srcVersion of another block, optionally only srcRange, into
     * textBlock at insertAt.
     */
    override fun insertContentRef(textBlock: TextBlock, insertAt: Int?, srcTextBlockId: UUID, srcVersion: Int, srcRange: ClusterRange?) =
        edit(textBlock, InsertContentRef(textBlock, getPageSize(textBlock.pageIndex), insertAt, srcTextBlockId, srcVersion, srcRange))

    /**
     * Returns the block to an earlier version with the given layout state through the RESTORE
     * command, and counts as an edit.
     */
    override fun restore(textBlock: TextBlock, version: Int, externalControlState: ExternalControlState) =
        editText(textBlock, NativeContentEditingCommand.RESTORE, TextBlockInput(textBlock.id, externalControlState, version = version))

    /**
     * Creating a block does not count as an edit, so it neither marks changes nor appears in
     * modifiedTextBlocks.
     */
    override fun createTextBlock(pageIndex: Int) = run(CreateTextBlock(pageIndex, getPageSize(pageIndex)))

    /**
     * The new block is returned and its editing start is announced, but it is not recorded as
     * modified.
     */
    override fun createTextBlockAndStartEditing(pageIndex: Int): TextBlock? {
        val textBlock = createTextBlock(pageIndex).convertedJSONResult
        listeners.notifyStartEditingContentBlock(textBlock.id)
        return textBlock
    }
}
