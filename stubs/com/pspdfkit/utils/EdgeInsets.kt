/* Stand-in for the PDF SDK's public API (the SDK can't be had here): insets on the four edges. */
package com.pspdfkit.utils

data class EdgeInsets(@JvmField val top: Float, @JvmField val left: Float, @JvmField val bottom: Float, @JvmField val right: Float)
