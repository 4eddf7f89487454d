/* Stand-in for the PDF SDK's public API (the SDK can't be had here): access to a document's annotations. */
package com.pspdfkit.annotations

interface AnnotationProvider {
    fun getAnnotations(pageIndex: Int): List<Annotation>
}
