/* Stand-in for the PDF SDK's public API (the SDK can't be had here): a stamp annotation, optionally with an image. */
package com.pspdfkit.annotations

import android.graphics.Bitmap

class StampAnnotation(pageIndex: Int, var title: String?) : Annotation(AnnotationType.STAMP, pageIndex) {
    var bitmap: Bitmap? = null
    var subtitle: String? = null

    init {
        color = android.graphics.Color.BLACK
    }

    fun hasBitmap(): Boolean = bitmap != null
}
