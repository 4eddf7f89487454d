package com.pspdfkit.internal.document.metadata

import com.pspdfkit.internal.jni.NativeDocumentMetadata
import com.pspdfkit.internal.model.InternalPdfDocument

internal abstract class DocumentMetadata(
    document: InternalPdfDocument,
    val canEdit: Boolean
) {

    /**
     * Created once per instance from the document's native handle.
     */
    val nativeDocumentMetadata: NativeDocumentMetadata = NativeDocumentMetadata.create(document.nativeDocument)
    val standardMetadata: MutableMap<String, String> = document.nativeDocument.metadata
    /**
     * Set by subclasses inside synchronized(this), matching the locked reads and resets below.
     */
    var dirty = false

    /** @return `true` if metadata contains changes that have not been saved to the disk, `false` otherwise. */
    fun hasUnsavedChanges() = synchronized(this) { dirty }

    /**
     * Marks the metadata as saved to disk, clearing the unsaved changes flag.
     */
    fun markMetadataAsSavedToDisk() = synchronized(this) { dirty = false }
}
