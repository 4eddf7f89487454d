/* Stand-in for the PDF SDK's public API (the SDK can't be had here): how a document is saved: its password and permissions. */
package com.pspdfkit.document

import java.util.EnumSet

data class DocumentSaveOptions(
    val password: String? = null,
    val permissions: EnumSet<DocumentPermissions> = EnumSet.noneOf(DocumentPermissions::class.java),
    val incremental: Boolean = true,
)
