/* Stand-in for the PDF SDK's public API (the SDK can't be had here): how a document is saved: its password and permissions. */
package com.pspdfkit.document

import java.util.EnumSet

class DocumentSaveOptions(
    val password: String?,
    val permissions: EnumSet<DocumentPermissions>,
    val incremental: Boolean = false,
)
