@file:JvmName("RectFExtensionsKt")

package com.pspdfkit.internal.utilities

import android.graphics.PointF
import android.graphics.RectF
import com.pspdfkit.internal.model.PdfRect

/**
 * Flip bounds (top, bottom) vertically.
 */
internal fun RectF.flipVertical() {
    val temp = top
    top = bottom
    bottom = temp
}

val RectF.center: PointF
    get() = PointF(
        (left + right) / 2f,
        (top + bottom) / 2f
    )

/**
 * Sort and flip this [RectF] for conversion to the PDF coordinate system. In PDF the top
 * value should never be smaller than the bottom value. This is a destructive method since it modifies the original [RectF] object.
 */
internal fun RectF.sortPdfRect() {
    // sort makes left <= right and top <= bottom. The flip then gives top >= bottom. Example: (0,
    // 10, 5, 2) sorts to top 2, bottom 10, then flips to top 10, bottom 2.
    sort()
    // flip the rect if top is smaller than bottom
    if (top < bottom) {
        flipVertical()
    }
}

/**
 * Creates a [PdfRect] with the same bounds as this [RectF].
 */
internal fun RectF.toPdfRect(): PdfRect {
    // Copies the values as they are, without sorting or flipping.
    return PdfRect(this.left, this.top, this.right, this.bottom)
}
