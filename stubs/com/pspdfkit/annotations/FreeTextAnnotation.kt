/* Stand-in for the PDF SDK's public API (the SDK can't be had here): a free-text annotation with plain fields. */
package com.pspdfkit.annotations

import android.graphics.PointF
import android.graphics.RectF
import com.pspdfkit.utils.EdgeInsets

class FreeTextAnnotation(pageIndex: Int, boundingBox: RectF, override var contents: String?) : Annotation(AnnotationType.FREETEXT, pageIndex) {
    enum class FreeTextAnnotationIntent { FREE_TEXT, FREE_TEXT_CALLOUT, FREE_TEXT_TYPE_WRITER }

    var fontName: String? = null
    var textSize: Float = 18f
    var borderWidth: Float = 0f
    var rotation: Int = 0
    var intent: FreeTextAnnotationIntent = FreeTextAnnotationIntent.FREE_TEXT
    var textInsets: EdgeInsets = EdgeInsets(0f, 0f, 0f, 0f)
    var callOutPoints: List<PointF> = emptyList()

    init {
        this.boundingBox = boundingBox
    }

    /** Sets the unrotated content size: the bounding box keeps its top-left corner. */
    fun setContentSize(contentRect: RectF, keepCenter: Boolean) {
        val bbox = boundingBox
        val width = Math.abs(contentRect.width())
        val height = Math.abs(contentRect.height())
        if (keepCenter) {
            val cx = bbox.centerX(); val cy = bbox.centerY()
            boundingBox = RectF(cx - width / 2, cy + height / 2, cx + width / 2, cy - height / 2)
        } else {
            boundingBox = RectF(bbox.left, bbox.top, bbox.left + width, bbox.top - height)
        }
    }

    /** Swaps width and height around the centre for 90 and 270 degree rotations. */
    fun adjustBoundsForRotation() {
        if (rotation == 90 || rotation == 270) {
            val bbox = boundingBox
            val cx = bbox.centerX(); val cy = bbox.centerY()
            val halfW = Math.abs(bbox.height()) / 2; val halfH = Math.abs(bbox.width()) / 2
            boundingBox = RectF(cx - halfW, cy + halfH, cx + halfW, cy - halfH)
        }
    }
}
