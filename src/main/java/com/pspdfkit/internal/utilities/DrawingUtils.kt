package com.pspdfkit.internal.utilities

import android.graphics.Matrix
import android.graphics.PointF
import androidx.annotation.ColorInt

/**
 * rotationDelta is in degrees; positive values turn clockwise in the y-down view coordinates.
 */
internal fun rotatePoints(pointsToRotate: List<PointF>, centrePoint: PointF, rotationDelta: Float): List<PointF> {
    // No points to rotate.
    if (pointsToRotate.isEmpty()) {
        // The same empty list is returned, not a copy.
        return pointsToRotate
    }
    val matrix = Matrix()
    matrix.postRotate(rotationDelta, centrePoint.x, centrePoint.y)
    val rotatedPoints = ArrayList<PointF>(pointsToRotate.size)
    for (point in pointsToRotate) {
        // A fresh array per point, because mapPoints overwrites it in place.
        val values = FloatArray(2)
        values[0] = point.x
        values[1] = point.y
        matrix.mapPoints(values)
        rotatedPoints.add(PointF(values[0], values[1]))
    }
    return rotatedPoints
}

internal object DrawingUtils {
    /** [color] with red, green and blue inverted and its alpha kept, as in the inverted page mode. */
    @JvmStatic
    @ColorInt
    fun invertColor(@ColorInt color: Int): Int = color xor 0x00FFFFFF
}
