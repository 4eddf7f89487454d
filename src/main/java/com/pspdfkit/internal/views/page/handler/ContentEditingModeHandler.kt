package com.pspdfkit.internal.views.page.handler

import android.graphics.Matrix
import android.graphics.PointF
import android.view.View
import com.pspdfkit.internal.contentediting.ContentEditingResult
import com.pspdfkit.internal.contentediting.command.RenderTextBlockResult
import com.pspdfkit.internal.contentediting.models.ContentRef
import com.pspdfkit.internal.contentediting.models.TextBlock
import com.pspdfkit.internal.contentediting.models.TextBlockEssentials
import com.pspdfkit.internal.contentediting.models.Vec2
import com.pspdfkit.internal.jni.NativeContentEditingResult
import com.pspdfkit.internal.specialMode.handler.ContentEditingSpecialModeHandler
import com.pspdfkit.internal.undo.contentediting.ContentEditingNativeChangeEdit
import com.pspdfkit.internal.undo.contentediting.ContentEditingTextBlockMoveAndResizeEdit
import com.pspdfkit.internal.undo.contentediting.UndoData
import com.pspdfkit.internal.undo.contentediting.undoData
import com.pspdfkit.internal.views.contentediting.ContentEditingEditText
import com.pspdfkit.utils.Size
import java.util.UUID
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

/** A rendered text block and the hash of the matrix it was rendered with. */
internal data class TextRendering(val result: RenderTextBlockResult, val matrixHash: Long)

/** The content-editing mode on one page: its text blocks, their renderings and the edits made here. */
internal class ContentEditingModeHandler(
    val handler: ContentEditingSpecialModeHandler,
    val pageIndex: Int,
    private val pageSize: Size,
    private val scope: CoroutineScope,
    private val view: View? = null,
) {
    var textBlocks: Map<UUID, TextBlock> = emptyMap()
    val modifiedTextBlocks: Map<UUID, TextBlock> get() = handler.getModifiedTextBlocks(pageIndex)
    val renderedTextBlocks = HashMap<UUID, TextRendering>()
    var textBlockEssentials: List<TextBlockEssentials> = emptyList()
        private set
    var isTextRenderingEnabled = false
        private set
    var selectedTextBlockId: UUID? = null
        private set

    fun enableTextRendering(enable: Boolean) {
        isTextRenderingEnabled = enable
    }

    fun updateView() {
        view?.postInvalidate()
    }

    fun renderTextBlock(textBlock: TextBlock, matrix: Matrix, pageSize: Size): ContentEditingResult<RenderTextBlockResult> =
        handler.renderTextBlock(pageIndex, textBlock, matrix, pageSize, false)

    /** Renders all text blocks of the page with [matrix], one after another. */
    suspend fun renderTextBlocks(matrix: Matrix) {
        enableTextRendering(true)
        val blocks = textBlocks.values.toList()
        val rendered = Ref.IntRef()
        val matrixHash = FloatArray(9).also { matrix.getValues(it) }.contentHashCode().toLong()
        TextBlockMapFlow(blocks.asFlow(), this, Matrix(matrix), pageSize)
            .onEach { onRenderedTextBlock(it, rendered, matrixHash) }
            .onCompletion { onTextBlockRenderingCompleted(it, rendered, blocks.size) }
            .catch { logTextBlockRenderingError(it) }
            .collect()
    }

    /** Asks the engine for the page's paragraphs; their details are read in the background. */
    suspend fun updateTextBlockEssentials() {
        flow(UpdateTextBlockEssentialsFlow(this))
            .catch(UpdateTextBlockEssentialsErrorHandler(this))
            .collect(UpdateTextBlockEssentialsCollector(this))
    }

    fun onTextBlockEssentialsQueried(essentials: List<TextBlockEssentials>, nativeResult: NativeContentEditingResult) {
        textBlockEssentials = essentials
        scope.launch(block = ParseTextBlockDetailsLambda(pageSize, nativeResult, this))
    }

    /** Creates a text block, filled from [contentRef] or else with [text]. */
    fun addNewTextBlock(contentRef: ContentRef?, text: String): TextBlock {
        val textBlock = handler.createTextBlock(pageIndex).convertedJSONResult
        AddNewTextBlockLambda(contentRef, text, this).invoke(textBlock)
        textBlocks = textBlocks + (textBlock.id to textBlock)
        return textBlock
    }

    fun recordNativeChangeUndoRedoForTextBlock(textBlock: TextBlock, undoData: UndoData) {
        handler.recordedEdits.add(ContentEditingNativeChangeEdit(pageIndex, textBlock.id, undoData, textBlock.undoData))
        updateView()
    }

    /** Moves the block's anchor to [anchor] and sets its width to [width] (each if given), recording the edit. */
    fun moveAndResizeTextBlock(textBlock: TextBlock, anchor: PointF?, width: Number?) {
        val anchorBefore = textBlock.state.anchor
        // A block without a set width is as wide as its text.
        val widthBefore = textBlock.state.maxWidth ?: textBlock.updateInfo.boundingBox.width
        if (anchor != null) {
            textBlock.moveAnchorTo(Vec2(anchor.x, anchor.y))
            handler.layout(textBlock)
        }
        if (width != null) handler.setWidth(textBlock, width.toFloat())
        handler.recordedEdits.add(
            ContentEditingTextBlockMoveAndResizeEdit(
                pageIndex, textBlock.id, anchorBefore.takeIf { anchor != null }, textBlock.state.anchor.takeIf { anchor != null },
                widthBefore.takeIf { width != null }, textBlock.state.maxWidth.takeIf { width != null },
            ),
        )
        updateView()
    }

    fun setSelectedTextBlock(textBlockId: UUID) {
        selectedTextBlockId?.takeIf { it != textBlockId }?.let { handler.listeners.notifyFinishEditingContentBlock(it) }
        selectedTextBlockId = textBlockId
        handler.listeners.notifyStartEditingContentBlock(textBlockId)
    }

    /** Puts the cursor (no [selEnd]) or selection into [widget] once it is laid out; negative ends mean the text's ends. */
    fun setEditTextSelection(widget: ContentEditingEditText, selStart: Int, selEnd: Int?) {
        val apply = if (selEnd == null) SelectionStartRunnable(widget, selStart) else SelectionRangeRunnable(widget, selStart, selEnd)
        widget.post { apply() }
    }

    companion object {
        var isDebugDrawEnabled = false
            private set

        fun enableDebugDraw(enable: Boolean) {
            isDebugDrawEnabled = enable
        }
    }
}
