package com.pspdfkit.internal.contentediting.command

import com.pspdfkit.internal.contentediting.customserializer.UUIDSerializer
import com.pspdfkit.internal.contentediting.models.ClusterRange
import com.pspdfkit.internal.contentediting.models.ContentRef
import com.pspdfkit.internal.contentediting.models.ExternalControlState
import com.pspdfkit.internal.contentediting.models.TextBlock
import com.pspdfkit.internal.jni.NativeContentEditingCommand
import com.pspdfkit.utils.Size
import java.util.UUID
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable

/**
 * Inserts content referenced from a source text block into the destination text block.
 *
 * @param destTextBlock the destination text block
 * @param pageSize page size of the destination text block
 * @param insertAtCluster insertion cursor, or null if no cursor is passed
 * @param srcTextBlockId UUID of text block to copy from
 * @param srcVersion version number of text block to copy from
 * @param srcRange source cluster index range, or null if none is passed
 */
internal class InsertContentRef(
    destTextBlock: TextBlock,
    pageSize: Size,
    insertAtCluster: Int? = null,
    srcTextBlockId: UUID,
    srcVersion: Int,
    srcRange: ClusterRange? = null,
) : ContentEditingCommandReturningUpdateInfo<InsertContentRef.Input>(destTextBlock, pageSize) {

    override val nativeCommand: NativeContentEditingCommand
        get() = NativeContentEditingCommand.INSERT_CONTENT_REF

    override val inputSerializer: KSerializer<Input>
        get() = Input.serializer()

    /**
     * Built once when the command is constructed. The destination block supplies textBlockId and
     * externalControlState, while the source is described only by its id, version and optional
     * cluster range.
     */
    override val inputParameters: Input = run {
        // A null cursor or source range is passed through as null.
        Input(
            textBlockId = destTextBlock.id,
            externalControlState = destTextBlock.externalControlState,
            contentRef = ContentRef(
                textBlockId = srcTextBlockId,
                version = srcVersion,
                clusterRange = srcRange,
            ),
            cursor = insertAtCluster,
        )
    }

    /**
     * Property names become the serialized keys, so renaming one changes the payload sent with the
     * native command.
     */
    @Serializable
    class Input(
        @Serializable(with = UUIDSerializer::class)
        val textBlockId: UUID,

        val externalControlState: ExternalControlState,

        val contentRef: ContentRef,

        val cursor: Int? = null,
    )
}
