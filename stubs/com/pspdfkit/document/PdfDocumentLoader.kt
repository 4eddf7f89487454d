/* Stand-in for the PDF SDK's public API (the SDK can't be had here): opens documents; only an initialised SDK opens one, and the licence check never lets it initialise. */
package com.pspdfkit.document

import android.content.Context
import com.pspdfkit.PSPDFKit
import com.pspdfkit.exceptions.PSPDFKitNotInitializedException

object PdfDocumentLoader {
    @JvmStatic
    fun openDocument(context: Context, source: DocumentSource): PdfDocument {
        if (!PSPDFKit.isInitialized()) throw PSPDFKitNotInitializedException("PSPDFKit must be initialized before opening a document.")
        throw UnsupportedOperationException("No document engine in this stand-in")
    }
}
