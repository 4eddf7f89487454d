/* Stand-in for the PDF SDK's public API (the SDK can't be had here): a line between two points with its fill colour and
   border style; a measurement line keeps its scale and precision, and a calibration line is marked as one. */
package com.pspdfkit.annotations

import android.graphics.Color
import android.graphics.PointF
import android.graphics.RectF
import com.pspdfkit.annotations.measurements.MeasurementPrecision
import com.pspdfkit.annotations.measurements.Scale
import com.pspdfkit.ui.inspector.views.BorderStylePreset

class LineAnnotation(pageIndex: Int, val start: PointF, val end: PointF) : Annotation(AnnotationType.LINE, pageIndex) {
    var lineWidth = 1f
    var fillColor = Color.TRANSPARENT
    var borderStylePreset = BorderStylePreset.SOLID
    var lineEnds = Pair(LineEndType.NONE, LineEndType.NONE)
    var measurementScale: Scale? = null
    var measurementPrecision: MeasurementPrecision? = null
    var isCalibrationLine = false
        private set

    init {
        boundingBox = RectF(minOf(start.x, end.x), maxOf(start.y, end.y), maxOf(start.x, end.x), minOf(start.y, end.y))
    }

    companion object {
        @JvmStatic
        fun createCalibrationLineAnnotation(pageIndex: Int, start: PointF, end: PointF) =
            LineAnnotation(pageIndex, start, end).apply { isCalibrationLine = true }
    }
}
