/*
 * Maps a VerticalTextAlignment to the matching Android vertical Gravity flag, with CENTER becoming
 * CENTER_VERTICAL so that horizontal gravity is left unset.
 */
@file:JvmName("BaseEditTextViewExtensions")

package com.pspdfkit.internal.utilities

import android.view.Gravity
import com.pspdfkit.annotations.VerticalTextAlignment

internal fun convertTextVerticalAlignmentToGravity(verticalTextAlignment: VerticalTextAlignment): Int {
    return when (verticalTextAlignment) {
        VerticalTextAlignment.TOP -> Gravity.TOP
        VerticalTextAlignment.CENTER -> Gravity.CENTER_VERTICAL
        VerticalTextAlignment.BOTTOM -> Gravity.BOTTOM
    }
}
