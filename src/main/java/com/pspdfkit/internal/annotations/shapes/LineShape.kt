package com.pspdfkit.internal.annotations.shapes

import com.pspdfkit.annotations.LineEndType
import com.pspdfkit.internal.utilities.measurements.MeasurementProperties
import com.pspdfkit.ui.inspector.views.BorderStylePreset

/** A line being drawn: its look and, for a measurement line, what it measures with. */
internal class LineShape(
    var color: Int,
    val fillColor: Int,
    val thickness: Float,
    val alpha: Float,
    val borderStylePreset: BorderStylePreset,
    val lineEnds: Pair<LineEndType, LineEndType>,
) {
    var measurementProperties: MeasurementProperties? = null
}
