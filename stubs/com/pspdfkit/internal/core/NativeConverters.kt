/* Stand-in for the PDF SDK's public API (the SDK can't be had here): conversion of a measurement scale to the engine's. */
package com.pspdfkit.internal.core

import com.pspdfkit.annotations.measurements.Scale
import com.pspdfkit.internal.jni.NativeMeasurementScale

/** PDF points per unit of the scale's source length. */
fun Scale.scaleToNativeMeasurementScale(): NativeMeasurementScale {
    val pointsPerUnit = when (unitFrom) {
        Scale.UnitFrom.IN -> 72.0
        Scale.UnitFrom.MM -> 72.0 / 25.4
        Scale.UnitFrom.CM -> 72.0 / 2.54
        Scale.UnitFrom.PT -> 1.0
    }
    return NativeMeasurementScale(pointsPerUnit, valueFrom.toDouble(), valueTo.toDouble())
}
