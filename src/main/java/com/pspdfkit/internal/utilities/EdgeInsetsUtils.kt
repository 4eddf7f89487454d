/*
 * Rotates edge insets by the page and annotation rotation combined, cycling the sides for 90, 180
 * or 270 degrees.
 */
package com.pspdfkit.internal.utilities

import com.pspdfkit.utils.EdgeInsets

internal fun EdgeInsets.rotateEdgeInsets(pageRotation: Int, annotationRotation: Int): EdgeInsets {
    // Adding 360 turns a negative sum, such as -90, into 270.
    val rotation = (pageRotation + annotationRotation + 360) % 360
    val top = top
    val bottom = bottom
    val left = left
    val right = right
    return when (rotation) {
        90 -> EdgeInsets(right, top, left, bottom)
        180 -> EdgeInsets(bottom, right, top, left)
        // Any other angle, including 0, returns the insets unchanged.
        270 -> EdgeInsets(left, bottom, right, top)
        else -> this
    }
}
