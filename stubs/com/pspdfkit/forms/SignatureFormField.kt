/* Stand-in for the PDF SDK's public API (the SDK can't be had here): a signature form field of a document. */
package com.pspdfkit.forms

import com.pspdfkit.document.PdfDocument

class SignatureFormField(val fullyQualifiedName: String, document: PdfDocument) {
    val signatureInfo: DigitalSignatureInfo = DigitalSignatureInfo(document)

    class DigitalSignatureInfo(val document: PdfDocument)
}
