/*
 * Holds an immutable integer width and height that may not be negative, with Zero as a shared
 * empty size.
 */
package com.pspdfkit.internal.datastructures

internal data class InternalSize(val width: Int, val height: Int) {

    init {
        require(width >= 0 && height >= 0) { "Negative size not allowed. width was $width, height was $height." }
    }

    companion object {
        val Zero = InternalSize(0, 0)
    }
}
