/* Stand-in for the PDF SDK's public API (the SDK can't be had here): the document fragment; it holds the document and forwards annotation changes to it. */
package com.pspdfkit.ui

import androidx.fragment.app.Fragment
import com.pspdfkit.annotations.Annotation
import com.pspdfkit.document.PdfDocument
import com.pspdfkit.internal.annotations.AnnotationProviderImpl

open class PdfFragment : Fragment() {
    var document: PdfDocument? = null

    /** Tells the document's annotation listeners that [annotation] changed. */
    fun notifyAnnotationHasChanged(annotation: Annotation) {
        (document?.annotationProvider as? AnnotationProviderImpl)?.notifyAnnotationUpdated(annotation)
    }
}
