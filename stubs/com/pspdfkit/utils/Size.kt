/* Stand-in for the PDF SDK's public API (the SDK can't be had here): a width and height in PDF points. */
package com.pspdfkit.utils

data class Size(@JvmField val width: Float, @JvmField val height: Float) {
    constructor(width: Int, height: Int) : this(width.toFloat(), height.toFloat())
}
