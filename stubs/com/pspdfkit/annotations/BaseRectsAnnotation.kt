/* Stand-in for the PDF SDK's public API (the SDK can't be had here): a text markup annotation (highlight, strikeout,
   underline, squiggly) over rectangles of text; its bounding box is their union. */
package com.pspdfkit.annotations

import android.graphics.RectF

open class BaseRectsAnnotation(type: AnnotationType, pageIndex: Int, val rects: List<RectF>) : Annotation(type, pageIndex) {
    init {
        boundingBox = RectF(rects.minOf { it.left }, rects.maxOf { maxOf(it.top, it.bottom) }, rects.maxOf { it.right }, rects.minOf { minOf(it.top, it.bottom) })
    }
}
