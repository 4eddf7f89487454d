package com.pspdfkit.internal.utilities.measurements

import android.graphics.Matrix
import android.graphics.PointF
import com.pspdfkit.annotations.AnnotationType
import com.pspdfkit.annotations.measurements.MeasurementMode
import com.pspdfkit.annotations.measurements.Scale
import com.pspdfkit.annotations.measurements.Scale.UnitFrom
import com.pspdfkit.annotations.measurements.Scale.UnitTo
import com.pspdfkit.internal.core.scaleToNativeMeasurementScale
import com.pspdfkit.internal.jni.NativeMeasurementCalculator
import com.pspdfkit.internal.utilities.TransformationUtils
import com.pspdfkit.internal.utilities.toArrayList
import kotlin.math.abs

/**
 * Converts the size of a circle or square annotation to a [MeasurementLabelValue].
 *
 * @param measurementProperties The settings used for the measurement.
 * @param width The width of the bounding box.
 * @param height The height of the bounding box.
 * @return The [MeasurementLabelValue].
 */
internal fun circleSizeToAreaLabelValue(
    measurementProperties: MeasurementProperties,
    width: Float,
    height: Float,
): MeasurementLabelValue {
    // The native calculator takes its own scale type, so the scale is converted once here.
    val scale = measurementProperties.scale.scaleToNativeMeasurementScale()
    // A bounding box can come out with a negative width or height, so only the magnitudes are
    // passed on.
    val area = NativeMeasurementCalculator.getMeasurementCircularArea(
        abs(width.toDouble()),
        abs(height.toDouble()),
        scale,
    ).toFloat()
    // The label keeps both the text and the raw area, so callers can use the number without
    // parsing the text.
    val formattedArea = Formatter.format(measurementProperties, area)
    return MeasurementLabelValue(formattedArea, area)
}

/**
 * Converts a list of points in PDF coordinates into a [String] for the widget label,
 * based on the current measurement properties.
 *
 * [measurementProperties] Measurement properties of the annotation or tool.
 * [pdfPoints] List of points in PDF coordinates.
 * @return The [MeasurementLabelValue], or null if [pdfPoints] is empty.
 */
internal fun pdfPointsToMeasurementLabelValue(
    measurementProperties: MeasurementProperties,
    pdfPoints: List<PointF>,
): MeasurementLabelValue? {
    // With no points there is no label, and the native calculator is never called.
    if (pdfPoints.isEmpty()) return null
    val mode = measurementProperties.mode
    val scale = measurementProperties.scale

    val pointsArrayList = pdfPoints.toArrayList()
    val nativeScale = scale.scaleToNativeMeasurementScale()
    // This `when` has no else branch, so a new MeasurementMode will not compile here until it is
    // handled.
    var value = when (mode) {
        MeasurementMode.DISTANCE, MeasurementMode.PERIMETER -> {
            // PERIMETER uses the same distance calculation as DISTANCE: the length along all the
            // points in order.
            NativeMeasurementCalculator.getMeasurementDistance(pointsArrayList, nativeScale)
        }
        MeasurementMode.AREA -> NativeMeasurementCalculator.getMeasurementArea(pointsArrayList, nativeScale)
    }
    // The native calculation can return NaN for certain shapes (like when we draw long lines).
    if (value.isNaN()) {
        // Using zero keeps NaN out of both the formatted text and the returned value.
        value = 0.0
    }
    val actualValue = value.toFloat()
    val formattedValue = Formatter.format(measurementProperties, actualValue)

    return MeasurementLabelValue(formattedValue, actualValue)
}

/**
 * Converts a list of points in view coordinates into a [String] for the widget label, based on the current
 * measurement properties.
 *
 * [measurementProperties] Measurement properties of the annotation or tool.
 * [pageScale] Scale of the page.
 * [viewPoints] List of points in view coordinates.
 * [viewPointsToPdfPointsTransformationMatrix] Transformation matrix to transform the view points to PDF points.
 * @return The [MeasurementLabelValue], or null if [viewPoints] is empty.
 */
internal fun viewPointsToMeasurementLabelValue(
    measurementProperties: MeasurementProperties,
    pageScale: Float,
    viewPoints: List<PointF>,
    viewPointsToPdfPointsTransformationMatrix: Matrix,
): MeasurementLabelValue? {
    if (viewPoints.isEmpty()) return null

    // Convert view points into unscaled PDF Points
    val pdfPoints = viewPoints
        .map { viewPoint ->
            TransformationUtils.getUnscaledViewPointAsPdfPoint(
                viewPoint,
                viewPointsToPdfPointsTransformationMatrix,
                pageScale,
            )
        }
    // View input goes through the same PDF-point path, so the same shape gives the same label
    // either way.
    return pdfPointsToMeasurementLabelValue(measurementProperties, pdfPoints)
}

/** Changes the from side of the [Scale]. */
internal fun createScaleWithNewUnitFrom(unitFrom: UnitFrom, sourceScale: Scale): Scale {
    // A new Scale is built from the source values, so the source instance is not changed. The
    // three functions below work the same way.
    return Scale(sourceScale.valueFrom, unitFrom, sourceScale.valueTo, sourceScale.unitTo)
}

/** Changes the to side of the [Scale]. */
internal fun createScaleWithNewUnitTo(unitTo: UnitTo, sourceScale: Scale): Scale {
    return Scale(sourceScale.valueFrom, sourceScale.unitFrom, sourceScale.valueTo, unitTo)
}

/**
 * Changes the from side value of the scale.
 * [valueFrom] The from value to set.
 */
internal fun createScaleWithNewValueFrom(valueFrom: Float, sourceScale: Scale): Scale {
    return Scale(valueFrom, sourceScale.unitFrom, sourceScale.valueTo, sourceScale.unitTo)
}

/**
 * Changes the to side value of the scale.
 * [valueTo] The to value to set.
 */
internal fun createScaleWithNewValueTo(valueTo: Float, sourceScale: Scale): Scale {
    return Scale(sourceScale.valueFrom, sourceScale.unitFrom, valueTo, sourceScale.unitTo)
}

/**
 * Returns the measurement mode based in the annotation type.
 * That is, if the [annotationType] parameter is of a measurement annotation.
 * @return The MeasurementMode or null if the annotation type is not a measurement one.
 */
internal fun getMeasurementModeFromAnnotationType(annotationType: AnnotationType): MeasurementMode? {
    return when (annotationType) {
        // CIRCLE and SQUARE give an area from their width and height, while POLYGON gives one from
        // its points.
        AnnotationType.CIRCLE, AnnotationType.SQUARE, AnnotationType.POLYGON -> MeasurementMode.AREA
        AnnotationType.POLYLINE -> MeasurementMode.PERIMETER
        AnnotationType.LINE -> MeasurementMode.DISTANCE
        else -> null
    }
}

/**
 * Uses the passed [mode] to determine which unit string to construct.
 * [mode] The measurement mode.
 * [unit] The unit in which the measurement occurs.
 * @return The unit string that will be displayed at the end of the measurement value.
 */
internal fun getUnitString(mode: MeasurementMode, unit: UnitTo): String {
    return when (mode) {
        // The unit is joined to the number with a thin space, and areas add a superscript two, so
        // a unit that prints as "m" becomes " m²".
        MeasurementMode.AREA -> "\u2009$unit\u00B2" // 2009 - thin space, 00B2 - superscript two
        else -> "\u2009$unit"
    }
}

/**
 * Returns `true` if the measurement value of the annotation type is based on the bounding box; otherwise, returns
 * false.
 * [annotationType] The type of the annotation.
 * @return True or false.
 */
internal fun isMeasurementValueBasedOnBoundingBox(annotationType: AnnotationType): Boolean {
    // These are the AREA types whose value comes from the bounding box rather than from a list of
    // points.
    return annotationType == AnnotationType.CIRCLE || annotationType == AnnotationType.SQUARE
}
