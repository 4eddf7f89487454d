/* Stand-in for the PDF SDK's public API (the SDK can't be had here): listeners of the annotation selection. */
package com.pspdfkit.ui.special_mode.manager

import com.pspdfkit.annotations.Annotation
import com.pspdfkit.ui.special_mode.controller.AnnotationSelectionController

interface AnnotationManager {
    interface OnAnnotationSelectedListener {
        fun onPrepareAnnotationSelection(controller: AnnotationSelectionController, annotation: Annotation, annotationCreated: Boolean): Boolean
        fun onAnnotationSelected(annotation: Annotation, annotationCreated: Boolean)
        fun onAnnotationSelectionFinished(annotation: List<Annotation>, annotationCreated: Boolean)
    }

    interface OnAnnotationDeselectedListener {
        fun onAnnotationDeselected(annotation: Annotation, reselected: Boolean)
    }
}
