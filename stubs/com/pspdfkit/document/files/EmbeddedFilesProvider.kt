/* Stand-in for the PDF SDK's public API (the SDK can't be had here): a document's embedded files, kept in memory. */
package com.pspdfkit.document.files

import io.reactivex.rxjava3.core.Maybe

class EmbeddedFilesProvider(private val files: List<EmbeddedFile>) {
    /** The document's embedded files; those attached through file annotations only when asked for. */
    fun getEmbeddedFiles(includeFileAnnotations: Boolean): List<EmbeddedFile> =
        files.filter { includeFileAnnotations || !it.isFromFileAnnotation }

    /** The embedded file named [fileName]; empty when there is none. */
    fun getEmbeddedFileWithFileNameAsync(fileName: String, includeFileAnnotations: Boolean): Maybe<EmbeddedFile> =
        Maybe.fromCallable { getEmbeddedFiles(includeFileAnnotations).firstOrNull { it.fileName == fileName } }
}
