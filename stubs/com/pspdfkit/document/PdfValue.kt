/* Stand-in for the PDF SDK's public API (the SDK can't be had here): a PDF value (string form). */
package com.pspdfkit.document

data class PdfValue(private val string: String) {
    fun getString(): String = string
}
