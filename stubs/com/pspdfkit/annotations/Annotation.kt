/* Stand-in for the PDF SDK's public API (the SDK can't be had here): an annotation that keeps its properties in memory. */
package com.pspdfkit.annotations

import android.graphics.RectF
import com.pspdfkit.internal.annotations.InternalAnnotation
import com.pspdfkit.utils.Size

open class Annotation(open val type: AnnotationType, pageIndex: Int = 0) {
    var pageIndex: Int = pageIndex
    var objectNumber: Int = Int.MIN_VALUE
    var boundingBox: RectF = RectF()
        get() = RectF(field)
        set(value) { field = RectF(value) }
    open val minimumSize: Size get() = Size(16f, 16f)
    var color: Int = 0
    var alpha: Float = 1f
    open var contents: String? = null
    val internal: InternalAnnotation = InternalAnnotation(this)

    fun getBoundingBox(outRect: RectF): RectF {
        outRect.set(boundingBox)
        return outRect
    }
}
