/* Stand-in for the PDF SDK's public API (the SDK can't be had here): told of a document fragment's document events. */
package com.pspdfkit.listeners

import com.pspdfkit.document.PdfDocument

interface DocumentListener {
    fun onDocumentLoaded(document: PdfDocument) {}
    fun onPageChanged(document: PdfDocument, pageIndex: Int) {}
    fun onDocumentSaved(document: PdfDocument) {}
}
