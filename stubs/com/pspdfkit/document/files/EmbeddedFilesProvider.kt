/* Stand-in for the PDF SDK's public API (the SDK can't be had here): a document's embedded files, kept in memory. */
package com.pspdfkit.document.files

class EmbeddedFilesProvider(private val files: List<EmbeddedFile>) {
    /** The document's embedded files; those attached through file annotations only when asked for. */
    fun getEmbeddedFiles(includeFileAnnotations: Boolean): List<EmbeddedFile> =
        files.filter { includeFileAnnotations || !it.isFromFileAnnotation }
}
