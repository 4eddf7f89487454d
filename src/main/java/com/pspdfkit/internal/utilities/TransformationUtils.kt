package com.pspdfkit.internal.utilities

import android.graphics.Matrix
import android.graphics.PointF

internal object TransformationUtils {
    /** Maps a view point to PDF coordinates with a page-to-view matrix that was taken at [zoomScale]. */
    @JvmStatic
    fun getUnscaledViewPointAsPdfPoint(viewPoint: PointF, pdfToViewMatrix: Matrix, zoomScale: Float): PointF {
        val inverse = Matrix()
        pdfToViewMatrix.invert(inverse)
        val values = floatArrayOf(viewPoint.x * zoomScale, viewPoint.y * zoomScale)
        inverse.mapPoints(values)
        return PointF(values[0], values[1])
    }

    /** A length in view pixels as a length in PDF points under [pdfToViewMatrix]. */
    @JvmStatic
    fun convertViewSizeToPdfSize(viewSize: Float, pdfToViewMatrix: Matrix): Float = viewSize / pdfToViewMatrix.mapRadius(1f)
}
