package com.pspdfkit.internal.utilities

internal object MathUtils {
    /** [value] limited to [min]..[max]; [max] wins when the bounds cross. */
    @JvmStatic
    fun clamp(value: Int, min: Int, max: Int): Int = Math.min(Math.max(value, min), max)
}
