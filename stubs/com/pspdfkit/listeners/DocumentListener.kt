/* Stand-in for the PDF SDK's public API (the SDK can't be had here): told about the document shown by a fragment. */
package com.pspdfkit.listeners

import com.pspdfkit.document.PdfDocument

interface DocumentListener {
    fun onDocumentLoaded(document: PdfDocument) {}
    fun onPageChanged(document: PdfDocument, pageIndex: Int) {}
}
