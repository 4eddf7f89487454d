/* Stand-in for the PDF SDK's public API (the SDK can't be had here): document info save listener. */
package com.pspdfkit.ui.documentinfo

import com.pspdfkit.document.PdfDocument

fun interface OnDocumentInfoViewSaveListener {
    fun onDocumentInfoChangesSaved(document: PdfDocument)
}
