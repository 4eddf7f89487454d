/*
 * Defines the content editing commands. Each names its native command, builds an input object, and
 * gives the kotlinx serializers that encode that input and decode the native answer into its
 * result type. onResultConverted adjusts a parsed result, as CreateTextBlock does to place the new
 * block on its page. Text block commands send a TextBlockInput carrying only the fields they set.
 * Layout and EditTextBlock return through ContentEditingCommandReturningUpdateInfo with the block
 * and page size.
 */
package com.pspdfkit.internal.contentediting.command

import android.graphics.Matrix
import com.pspdfkit.internal.contentediting.ContentEditingCommand
import com.pspdfkit.internal.contentediting.ContentEditingResultConverter
import com.pspdfkit.internal.contentediting.customserializer.ColorSerializer
import com.pspdfkit.internal.contentediting.customserializer.UUIDSerializer
import com.pspdfkit.internal.contentediting.models.ClusterRange
import com.pspdfkit.internal.contentediting.models.ExternalControlState
import com.pspdfkit.internal.contentediting.models.StyleInfo
import com.pspdfkit.internal.contentediting.models.TextBlock
import com.pspdfkit.internal.contentediting.models.TextBlockEssentials
import com.pspdfkit.internal.jni.NativeContentEditingCommand
import com.pspdfkit.internal.jni.NativeContentEditingResult
import com.pspdfkit.utils.Size
import java.util.UUID
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer

/**
 * The input of the page-level commands: only the page index is sent.
 */
@Serializable
class PageInput(val pageIndex: Int)

/** Input of the commands that work on one text block; each command sends the fields it needs. */
@Serializable
class TextBlockInput(
    @Serializable(with = UUIDSerializer::class) val textBlockId: UUID,
    val externalControlState: ExternalControlState? = null,
    val text: String? = null,
    val cursor: Int? = null,
    val selection: ClusterRange? = null,
    val styleInfo: StyleInfo? = null,
    val version: Int? = null,
)

/** Lists the text blocks of a page; the default result holds only their essentials. */
internal open class GetTextBlocks(pageIndex: Int, private val pageSize: Size) : ContentEditingCommand<PageInput, List<TextBlockEssentials>>() {
    override val nativeCommand: NativeContentEditingCommand
        get() = NativeContentEditingCommand.GET_TEXT_BLOCKS
    override val inputParameters = PageInput(pageIndex)
    override val inputSerializer = PageInput.serializer()
    /**
     * By default, only each block's essentials are parsed.
     */
    override val resultDeserializer = ListSerializer(TextBlockEssentials.serializer())

    /**
     * The converter runs updatePageRect on every parsed block, so each full TextBlock carries its
     * rectangles for the given page size.
     */
    companion object {
        /** Reads the whole text blocks from the same answer and places them on a page of [pageSize]. */
        fun getFullResultConverter(pageSize: Size) =
            ContentEditingResultConverter(ListSerializer(TextBlock.serializer())) { blocks: List<TextBlock>, _ ->
                blocks.forEach { it.updatePageRect(pageSize) }
            }
    }
}

/** Creates an empty text block on a page. */
internal class CreateTextBlock(pageIndex: Int, private val pageSize: Size) : ContentEditingCommand<PageInput, TextBlock>() {
    override val nativeCommand = NativeContentEditingCommand.CREATE_TEXT_BLOCK
    override val inputParameters = PageInput(pageIndex)
    override val inputSerializer = PageInput.serializer()
    override val resultDeserializer = TextBlock.serializer()

    /**
     * After parsing, the new block's page rectangle is computed from the page size before the
     * caller receives it.
     */
    override fun onResultConverted(result: TextBlock, nativeResult: NativeContentEditingResult) = result.updatePageRect(pageSize)
}

/** Lays a text block out anew for a changed external state, cursor or selection. */
internal open class Layout(
    textBlock: TextBlock,
    pageSize: Size?,
    cursor: Int?,
    selection: ClusterRange?,
    externalControl: ExternalControlState,
) : ContentEditingCommandReturningUpdateInfo<TextBlockInput>(textBlock, pageSize) {
    override val nativeCommand = NativeContentEditingCommand.LAYOUT
    override val inputSerializer = TextBlockInput.serializer()
    /**
     * Only the id, external control state, cursor and selection are set; text, style and version
     * keep their null defaults.
     */
    override val inputParameters = TextBlockInput(textBlock.id, externalControl, cursor = cursor, selection = selection)
}

/** A text edit of one block (insert, delete, select, format, restore). */
internal class EditTextBlock(
    override val nativeCommand: NativeContentEditingCommand,
    textBlock: TextBlock,
    pageSize: Size?,
    override val inputParameters: TextBlockInput,
) : ContentEditingCommandReturningUpdateInfo<TextBlockInput>(textBlock, pageSize) {
    /**
     * The caller supplies the native command and the whole input, so one class serves every kind
     * of edit.
     */
    override val inputSerializer = TextBlockInput.serializer()
}

/**
 * Sent as a nested object whose color field is written through ColorSerializer; CursorColor below
 * works the same way.
 */
@Serializable
class SelectionColor(@Serializable(with = ColorSerializer::class) val color: Int)

@Serializable
class CursorColor(@Serializable(with = ColorSerializer::class) val color: Int)

/** Where a rendered text block lands in view pixels. */
@Serializable
class RenderTextBlockResult(
    @Serializable(with = UUIDSerializer::class) val id: UUID,
    val left: Float,
    val top: Float,
    val width: Float,
    val height: Float,
)

/**
 * matrix carries the nine values of an Android Matrix in row-major order, as Matrix.getValues
 * gives them.
 */
@Serializable
class RenderTextBlockInput(
    @Serializable(with = UUIDSerializer::class) val textBlockId: UUID,
    val matrix: List<Float>,
    val pageHeight: Float,
    val invertColors: Boolean,
    val selectionColor: SelectionColor? = null,
    val cursorColor: CursorColor? = null,
)

/** Renders a text block with the page-to-view [transformation]. */
internal class RenderTextBlock(
    textBlock: TextBlock,
    transformation: Matrix,
    pageSize: Size,
    invertColors: Boolean,
    selectionColor: SelectionColor?,
    cursorColor: CursorColor?,
) : ContentEditingCommand<RenderTextBlockInput, RenderTextBlockResult>() {
    override val nativeCommand = NativeContentEditingCommand.RENDER_TEXT_BLOCK
    override val inputSerializer = RenderTextBlockInput.serializer()
    override val resultDeserializer = RenderTextBlockResult.serializer()
    /**
     * For example, a scale of 2 with a translation of (10, 20) is sent as [2, 0, 10, 0, 2, 20, 0,
     * 0, 1]. Only the height of pageSize is sent.
     */
    override val inputParameters = RenderTextBlockInput(
        textBlock.id, FloatArray(9).also { transformation.getValues(it) }.toList(), pageSize.height, invertColors, selectionColor, cursorColor,
    )
}

@Serializable
class SaveInput(val path: String? = null)

/** Writes the edited text blocks into the document. */
internal class SaveToDocument(path: String?) : ContentEditingCommand<SaveInput, Unit>() {
    override val nativeCommand = NativeContentEditingCommand.SAVE
    /**
     * The path may be null.
     */
    override val inputParameters = SaveInput(path)
    override val inputSerializer = SaveInput.serializer()
    /**
     * The answer carries no payload, so it is parsed with Unit's serializer.
     */
    override val resultDeserializer: KSerializer<Unit> = Unit.serializer()
}
