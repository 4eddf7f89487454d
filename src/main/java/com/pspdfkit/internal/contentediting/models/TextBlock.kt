package com.pspdfkit.internal.contentediting.models

import com.pspdfkit.internal.contentediting.customserializer.UUIDSerializer
import com.pspdfkit.utils.Size
import java.util.UUID
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

/** A text block of a page being edited: its layout state, the engine's last update and its place on the page. */
@Serializable
class TextBlock(
    @Serializable(with = UUIDSerializer::class) val id: UUID,
    val pageIndex: Int,
    @SerialName("externalControlState") val state: ExternalControlState,
    @SerialName("updateInfo") private var currentUpdateInfo: UpdateInfo,
) {
    @Transient
    val pageRect = PageRect()

    @Transient
    var styleInfo: StyleInfo = currentUpdateInfo.styleInfo
        private set

    val updateInfo: UpdateInfo get() = currentUpdateInfo

    val externalControlState: ExternalControlState get() = state.copy()

    fun getModifiedExternalControlState(alignment: Alignment): ExternalControlState = state.copy(alignment = alignment)

    fun getModifiedExternalControlState(width: Float?): ExternalControlState = state.copy(maxWidth = width)

    /** Takes the engine's update; with the page size, the block's place on the PDF page follows it. */
    fun setNewUpdateInfo(updateInfo: UpdateInfo, pageSize: Size?) {
        currentUpdateInfo = updateInfo
        updateStyle(updateInfo)
        if (pageSize != null) updatePageRect(pageSize)
    }

    fun updateStyle(updateInfo: UpdateInfo) {
        styleInfo = updateInfo.styleInfo
    }

    /** Converts the engine's box (y down) to PDF page coordinates (y up). */
    fun updatePageRect(pageSize: Size) {
        val box = currentUpdateInfo.boundingBox
        pageRect.pageRect.set(box.left, pageSize.height - box.top, box.left + box.width, pageSize.height - box.top - box.height)
    }

    /** The cluster holding the character at [index]: a surrogate pair is one cluster. */
    fun characterIndexToCluster(index: Int): Int {
        val text = currentUpdateInfo.text
        return text.codePointCount(0, index.coerceIn(0, text.length))
    }

    /** Moves the anchor, and the block's place on the page with it. */
    fun moveAnchorTo(anchor: Vec2) {
        pageRect.pageRect.offset(anchor.x - state.anchor.x, state.anchor.y - anchor.y)
        state.anchor = anchor
    }
}
