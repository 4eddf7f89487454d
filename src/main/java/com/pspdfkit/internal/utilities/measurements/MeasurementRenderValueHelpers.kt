package com.pspdfkit.internal.utilities.measurements

/**
 * An object that holds the constants required to draw the measurement values.
 */
internal object MeasurementRenderValueHelpers {
    /**
     * Text size in points used to draw the measurement values.
     */
    internal const val textSizePt = 18f

    /**
     * Draws the text on the opposite side of the normal,  in the case of lines, in points.
     */
    internal const val lineTextOffsetPt = 14f

    /**
     * Padding used to draw the rectangle over the text that shows the measurement value in simple shapes.
     */
    internal const val simpleShapeTextPaddingPt: Float = 7f

    /**
     * Offset used to move the label that shows the measurement value down, in points to simple shapes.
     */
    internal const val simpleShapeYAxisNudge: Float = 3f

    /**
     * Offset used to move the label that shows the measurement value down, in points to polyline and polygon shapes.
     */
    internal const val polylineYAxisDownNudge: Float = -6f
}
