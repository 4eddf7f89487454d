/* Stand-in for the PDF SDK's public API (the SDK can't be had here): told of a document fragment's document events. */
package com.pspdfkit.listeners

import com.pspdfkit.document.PdfDocument

interface DocumentListener {
    fun onDocumentSaved(document: PdfDocument) {}
}
