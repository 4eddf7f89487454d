/* Stand-in for the PDF SDK's native engine (the engine can't be had here): measurement maths (lengths, shoelace area, ellipse area) scaled by the measurement scale. */
package com.pspdfkit.internal.jni

import android.graphics.PointF
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.hypot

/** Real-world units per PDF point: valueTo per valueFrom, with valueFrom converted from its unit to points. */
data class NativeMeasurementScale(val pointsPerFromUnit: Double, val valueFrom: Double, val valueTo: Double) {
    val factor: Double get() = valueTo / (valueFrom * pointsPerFromUnit)
}

object NativeMeasurementCalculator {
    @JvmStatic
    fun getMeasurementDistance(points: ArrayList<PointF>, scale: NativeMeasurementScale): Double {
        var length = 0.0
        for (i in 1 until points.size) {
            length += hypot((points[i].x - points[i - 1].x).toDouble(), (points[i].y - points[i - 1].y).toDouble())
        }
        return length * scale.factor
    }

    @JvmStatic
    fun getMeasurementArea(points: ArrayList<PointF>, scale: NativeMeasurementScale): Double {
        var sum = 0.0
        for (i in points.indices) {
            val a = points[i]
            val b = points[(i + 1) % points.size]
            sum += a.x.toDouble() * b.y - b.x.toDouble() * a.y
        }
        return abs(sum) / 2 * scale.factor * scale.factor
    }

    @JvmStatic
    fun getMeasurementCircularArea(width: Double, height: Double, scale: NativeMeasurementScale): Double =
        PI * (width / 2) * (height / 2) * scale.factor * scale.factor
}
