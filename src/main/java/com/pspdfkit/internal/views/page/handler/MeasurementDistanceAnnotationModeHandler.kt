/*
 * Builds the line shapes drawn while a distance-measurement or scale-calibration tool is active.
 * createNewDrawnShape copies the handler's current color, fill, thickness, alpha, border style and
 * line ends into a LineShape, attaches distance measurement properties, and wraps the result. In
 * calibration mode the line gets the theme's primary color, the default scale and precision, and a
 * wrapper that creates calibration line annotations; otherwise it uses the handler's measurement
 * configuration. The same flag decides whether created annotations are selected at once and may be
 * dragged past page bounds.
 */
package com.pspdfkit.internal.views.page.handler

import android.graphics.PointF
import android.util.TypedValue
import com.pspdfkit.R
import com.pspdfkit.annotations.LineAnnotation
import com.pspdfkit.annotations.measurements.MeasurementMode
import com.pspdfkit.annotations.measurements.MeasurementValueConfiguration
import com.pspdfkit.internal.annotations.shapes.LineShape
import com.pspdfkit.internal.annotations.shapes.annotations.LineAnnotationShape
import com.pspdfkit.internal.specialMode.handler.AnnotationCreationSpecialModeHandler
import com.pspdfkit.internal.utilities.asInternalDocument
import com.pspdfkit.internal.utilities.measurements.MeasurementProperties
import com.pspdfkit.ui.special_mode.controller.AnnotationTool
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant

internal class MeasurementDistanceAnnotationModeHandler(
    handler: AnnotationCreationSpecialModeHandler,
    toolVariant: AnnotationToolVariant,
    override val annotationTool: AnnotationTool,
) : BaseShapeAnnotationModeHandler<LineAnnotationShape>(handler, toolVariant) {

    /**
     * Fixed for the handler's lifetime, so every shape this handler creates takes the same branch
     * in createNewDrawnShape.
     */
    private val isCalibration = annotationTool === AnnotationTool.MEASUREMENT_SCALE_CALIBRATION

    override val pageModeHandlerType: PageModeHandlerType
        get() = PageModeHandlerType.LINE_ANNOTATIONS

    override fun createNewDrawnShape(): LineAnnotationShape {
        val lineShape = LineShape(
            handler.color,
            handler.fillColor,
            handler.thickness,
            handler.alpha,
            handler.borderStylePreset,
            handler.lineEnds
        )

        // Calibration lines use the theme's primary color and the default measurement configuration.
        if (isCalibration) {
            val primaryColor = TypedValue()
            // Setting resolveRefs to true follows attribute references, so data holds the final
            // color value and not a reference.
            handler.context.theme.resolveAttribute(
                R.attr.colorPrimary, primaryColor, true
            )
            lineShape.color = primaryColor.data

            // The handler's current measurement configuration is skipped here, so a calibration
            // line is always measured with the default scale and precision.
            val configuration = MeasurementValueConfiguration.defaultConfiguration()
            lineShape.measurementProperties = MeasurementProperties(
                configuration.scale,
                configuration.precision,
                MeasurementMode.DISTANCE,
                handler.fragment.document?.asInternalDocument()?.secondaryMeasurementUnit
            )
            return CalibrationLineAnnotationShape(lineShape)
        }

        val measurementValueConfig = handler.measurementValueConfiguration
        lineShape.measurementProperties = MeasurementProperties(
            measurementValueConfig.scale,
            measurementValueConfig.precision,
            MeasurementMode.DISTANCE,
            handler.fragment.document?.asInternalDocument()?.secondaryMeasurementUnit
        )
        return LineAnnotationShape(lineShape)
    }

    override fun shouldSelectCreatedAnnotationImmediately(): Boolean {
        return isCalibration
    }

    override fun allowOutOfPageBoundsDragOperation(): Boolean {
        return isCalibration
    }

    override fun drawExtendedGuideLines(startPoint: PointF?, endPoint: PointF?) {
        if (startPoint != null && endPoint != null) {
            // Guides are drawn only when both endpoints are non-null; otherwise nothing is drawn.
            angularGuides.drawGuides(startPoint, endPoint)
        }
    }

    /**
     * Keeps all LineAnnotationShape behaviour and changes only the annotation factory, so
     * committing the shape produces a calibration line annotation.
     */
    class CalibrationLineAnnotationShape internal constructor(shape: LineShape) :
        LineAnnotationShape(shape) {
        override fun createLineAnnotation(pageIndex: Int, start: PointF, end: PointF): LineAnnotation {
            return LineAnnotation.createCalibrationLineAnnotation(pageIndex, start, end)
        }
    }
}
