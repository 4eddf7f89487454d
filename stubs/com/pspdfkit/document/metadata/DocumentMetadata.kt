/* Stand-in for the PDF SDK's public API (the SDK can't be had here): document metadata interfaces. */
package com.pspdfkit.document.metadata

import com.pspdfkit.document.PdfValue
import java.util.Date

interface DocumentPdfMetadata {
    fun get(key: String): PdfValue?
    fun getMetadata(): Map<String, PdfValue>
    operator fun set(key: String, value: PdfValue?)
    var title: String?
    var author: String?
    var subject: String?
    var keywords: List<String>?
    var creator: String?
    var producer: String?
    var creationDate: Date?
    var modificationDate: Date?
}

interface DocumentXmpMetadata {
    fun get(key: String, xmlNamespace: String): PdfValue?
    fun set(key: String, value: String?, namespace: String, namespacePrefix: String)
}
