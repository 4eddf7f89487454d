/* Stand-in for the PDF SDK's public API (the SDK can't be had here): how annotations above a page are drawn. */
package com.pspdfkit.ui.rendering

import com.pspdfkit.annotations.Annotation

fun interface AnnotationOverlayRenderStrategy {
    fun getOverlayRenderStrategy(annotation: Annotation): Strategy

    enum class Strategy { AP_STREAM_RENDERING, PLATFORM_RENDERING }
}
