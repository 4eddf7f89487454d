/* Stand-in for the PDF SDK's public API (the SDK can't be had here): a named preset of an annotation tool. */
package com.pspdfkit.ui.special_mode.controller

data class AnnotationToolVariant(val name: String? = null) {
    companion object {
        @JvmStatic
        fun defaultVariant() = AnnotationToolVariant()
    }
}
