/*
 * Plain value holders for measurement settings and for a measurement label's shown text with its
 * numeric value.
 */
package com.pspdfkit.internal.utilities.measurements

import com.pspdfkit.annotations.measurements.MeasurementMode
import com.pspdfkit.annotations.measurements.MeasurementPrecision
import com.pspdfkit.annotations.measurements.Scale
import com.pspdfkit.annotations.measurements.SecondaryMeasurementUnit

/**
 * secondaryUnit defaults to null, so callers may leave it out.
 */
data class MeasurementProperties(
    val scale: Scale,
    val precision: MeasurementPrecision,
    val mode: MeasurementMode,
    val secondaryUnit: SecondaryMeasurementUnit? = null,
)

internal data class MeasurementLabelValue(val text: String, val value: Float)
