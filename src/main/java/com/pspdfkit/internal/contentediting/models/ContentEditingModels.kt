package com.pspdfkit.internal.contentediting.models

import android.graphics.PointF
import android.graphics.RectF
import com.pspdfkit.internal.contentediting.customserializer.ColorSerializer
import com.pspdfkit.internal.contentediting.customserializer.UUIDSerializer
import java.util.UUID
import kotlinx.serialization.Serializable

/** A point in the engine's page coordinates (origin top left, y down). */
@Serializable
data class Vec2(val x: Float, val y: Float) {
    val asPointF: PointF get() = PointF(x, y)
}

@Serializable
enum class Alignment { BEGIN, CENTER, END, JUSTIFIED }

/** A range of clusters (user-perceived characters), end excluded. */
@Serializable
data class ClusterRange(val begin: Int, val end: Int)

/** Content of a text block at one of its versions, optionally only a range of it. */
@Serializable
data class ContentRef(
    @Serializable(with = UUIDSerializer::class) val textBlockId: UUID,
    val version: Int,
    val clusterRange: ClusterRange? = null,
)

/** The layout a text block is given from outside: where it is anchored, how wide and how aligned. */
@Serializable
data class ExternalControlState(
    var anchor: Vec2,
    var maxWidth: Float? = null,
    var alignment: Alignment = Alignment.BEGIN,
    var lineSpacingFactor: Float = 1f,
)

/** The style of the text at the cursor or selection. */
@Serializable
data class StyleInfo(
    val faceName: String? = null,
    val size: Float? = null,
    @Serializable(with = ColorSerializer::class) val color: Int? = null,
)

/** The style of a whole text block. */
@Serializable
data class TextBlockStyleInfo(val alignment: Alignment, val lineSpacingFactor: Float)

@Serializable
data class FaceListEntry(val faceName: String)

/** A text block's bounding box in engine page coordinates. */
@Serializable
data class BoundingBox(val left: Float, val top: Float, val width: Float, val height: Float)

/** The engine's answer to an edit: the block's new version, text, layout, cursor and selection. */
@Serializable
data class UpdateInfo(
    val version: Int,
    val text: String,
    val boundingBox: BoundingBox,
    val maxCharWidth: Float,
    val cursor: Int? = null,
    val selection: ClusterRange? = null,
    val styleInfo: StyleInfo = StyleInfo(),
)

/** A text block found on a page: just enough to show where it is. */
@Serializable
data class TextBlockEssentials(
    @Serializable(with = UUIDSerializer::class) val id: UUID,
    val boundingBox: BoundingBox,
)

/** A text block's bounding box in PDF page coordinates (origin bottom left). */
class PageRect(val pageRect: RectF = RectF())
