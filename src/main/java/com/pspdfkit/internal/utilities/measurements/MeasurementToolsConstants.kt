package com.pspdfkit.internal.utilities.measurements

import com.pspdfkit.annotations.AnnotationType
import java.math.RoundingMode
import java.text.DecimalFormat
import java.util.EnumSet

/**
 * These are exactly the types that getMeasurementModeFromAnnotationType maps to a mode.
 */
internal object MeasurementToolsConstants {
    val measurementAnnotationTypes: EnumSet<AnnotationType> = EnumSet.of(
        AnnotationType.LINE,
        AnnotationType.POLYLINE,
        AnnotationType.POLYGON,
        AnnotationType.CIRCLE,
        AnnotationType.SQUARE,
    )

    /**
     * The zoom amount used on the magnifier to calibrate a measurement tool calibration.
     */
    const val magnifierZoomAmount = 2f

    /**
     * The minimum value allowed for a scale value.
     */
    const val minimumScaleValue = 0.00001f

    /**
     * Five decimal places match the five '#' after the point in the formatter pattern.
     * minimumScaleValue is the smallest positive value that can be shown with them.
     */
    const val scaleUiMaxDigits = 50
    const val scaleUiDecimalPlaces = 5

    /**
     * Provides the formatting logic for converting Float values to Strings used by the scale input fields.
     */
    private val scaleUiFormatter = DecimalFormat("#.#####")

    init {
        scaleUiFormatter.apply {
            // DecimalFormat rounds HALF_EVEN by default, so this makes a tie at the sixth decimal
            // round up. The init block comes after the formatter property, so the formatter is
            // already built when it runs.
            roundingMode = RoundingMode.HALF_UP
        }
    }

    /**
     * Formats a [Float] for use in a scale input UI [EditText].
     * @param value the value to format.
     * @return the formatted [String].
     */
    @JvmStatic
    fun formatScaleUiTextField(value: Float): String = scaleUiFormatter.format(value)
}
