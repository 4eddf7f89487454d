/* Stand-in for the PDF SDK's public API (the SDK can't be had here): a file embedded in a document, kept in memory. */
package com.pspdfkit.document.files

class EmbeddedFile(val fileName: String, val data: ByteArray, val isFromFileAnnotation: Boolean = false) {
    val fileSize: Long get() = data.size.toLong()
}
