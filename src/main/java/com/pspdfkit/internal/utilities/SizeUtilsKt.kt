@file:JvmName("SizeUtilsKt")

package com.pspdfkit.internal.utilities

import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit

/**
 * Converts `Dp` into raw `Px`.
 */
fun Dp.dpToPx(density: Density): Float {
    return with(density) {
        // Inside with(density), `this` is the Density, so the label selects the Dp receiver.
        this@dpToPx.toPx()
    }
}

/**
 * Converts `Px` to `Dp`.
 */
fun Float.pxToDp(density: Density): Dp {
    return with(density) {
        this@pxToDp.toDp()
    }
}

/**
 * Converts `Px` to `Sp`.
 */
fun Float.pxToSp(density: Density): TextUnit {
    return with(density) {
        this@pxToSp.toSp()
    }
}

/**
 * Converts `Px` to `Dp`.
 */
fun Int.pxToDp(density: Density): Dp {
    // Int overload that uses the Density conversion for Int pixel values.
    return with(density) {
        this@pxToDp.toDp()
    }
}
