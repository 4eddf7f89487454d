/* Stand-in for the PDF SDK's public API (the SDK can't be had here): an electronic signature: ink lines, or an image, in a colour. */
package com.pspdfkit.signatures

import android.graphics.Bitmap
import android.graphics.PointF

data class Signature @JvmOverloads constructor(
    val inkColor: Int,
    val lines: List<List<PointF>> = emptyList(),
    val bitmap: Bitmap? = null,
    val signerIdentifier: String? = null,
    val id: Long = nextId++,
) {
    companion object {
        private var nextId = 1L
    }
}
