/* Stand-in for the PDF SDK's public API (the SDK can't be had here): how a document is saved. */
package com.pspdfkit.document

data class DocumentSaveOptions(val password: String? = null, val permissions: Set<String> = emptySet(), val incremental: Boolean = true)
