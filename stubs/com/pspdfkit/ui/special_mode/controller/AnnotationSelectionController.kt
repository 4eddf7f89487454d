/* Stand-in for the PDF SDK's public API (the SDK can't be had here): the controller of the annotation selection. */
package com.pspdfkit.ui.special_mode.controller

import com.pspdfkit.annotations.Annotation

interface AnnotationSelectionController {
    val selectedAnnotations: List<Annotation>
}
