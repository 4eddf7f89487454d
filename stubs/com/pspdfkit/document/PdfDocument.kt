/* Stand-in for the PDF SDK's public API (the SDK can't be had here): a document. */
package com.pspdfkit.document

import com.pspdfkit.annotations.AnnotationProvider
import com.pspdfkit.document.files.EmbeddedFilesProvider

interface PdfDocument {
    val uid: String
    val pageCount: Int
    var pageBinding: PageBinding
    val annotationProvider: AnnotationProvider
    val embeddedFilesProvider: EmbeddedFilesProvider
}
