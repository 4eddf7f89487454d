/* Stand-in for the PDF SDK's public API (the SDK can't be had here): free-text resize modes. */
package com.pspdfkit.utils

object FreeTextAnnotationUtils {
    enum class ScaleMode { FIXED, EXPAND, SCALE }
}
