/*
 * Turns a drawn LineShape and two end points into a LineAnnotation on a page. It copies the
 * colour, fill, border style, alpha, width, line ends and any measurement scale and precision.
 * Subclasses override createLineAnnotation to build their own LineAnnotation, and toAnnotation
 * styles whatever that returns.
 */
package com.pspdfkit.internal.annotations.shapes.annotations

import android.graphics.PointF
import com.pspdfkit.annotations.LineAnnotation
import com.pspdfkit.internal.annotations.shapes.LineShape

/** Makes the line annotation of a drawn line, with the line's look and measurement. */
internal open class LineAnnotationShape(val shape: LineShape) {
    open fun createLineAnnotation(pageIndex: Int, start: PointF, end: PointF): LineAnnotation = LineAnnotation(pageIndex, start, end)

    fun toAnnotation(pageIndex: Int, start: PointF, end: PointF) = createLineAnnotation(pageIndex, start, end).apply {
        color = shape.color
        fillColor = shape.fillColor
        borderStylePreset = shape.borderStylePreset
        alpha = shape.alpha
        lineWidth = shape.thickness
        lineEnds = shape.lineEnds
        // Without measurement properties, both the scale and the precision are set to null.
        measurementScale = shape.measurementProperties?.scale
        measurementPrecision = shape.measurementProperties?.precision
    }
}
