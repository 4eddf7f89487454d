/*
 * Reads and writes XMP metadata entries through the native metadata handle inherited from
 * DocumentMetadata; reads convert the native record to a PdfValue, while writes throw unless
 * editing is allowed and otherwise mark the metadata dirty under the object's lock.
 */
package com.pspdfkit.internal.document.metadata

import com.pspdfkit.document.PdfValue
import com.pspdfkit.document.metadata.DocumentXmpMetadata
import com.pspdfkit.internal.document.MetadataConverters
import com.pspdfkit.internal.jni.NativeXMPMetadataRecord
import com.pspdfkit.internal.model.InternalPdfDocument

/**
 * Provides access to the PDF metadata present in the XMP stream.
 */
internal class DocumentXmpMetadataImpl(document: InternalPdfDocument, canEdit: Boolean) : DocumentMetadata(document, canEdit), DocumentXmpMetadata {
    override fun get(key: String, xmlNamespace: String): PdfValue? {
        return MetadataConverters.nativeXmpObjectToPdfValue(nativeDocumentMetadata.getFromXMP(key, xmlNamespace, 0))
    }

    override fun set(
        key: String,
        value: String?,
        namespace: String,
        namespacePrefix: String
    ) {
        if (!canEdit) {
            throw UnsupportedOperationException("Document metadata are read-only!")
        }
        synchronized(this) {
            nativeDocumentMetadata.setInXMP(key, NativeXMPMetadataRecord(value, null, false), namespace, namespacePrefix, 0)
            // The flag is set inside the same lock that hasUnsavedChanges and
            // markMetadataAsSavedToDisk take, so a new write is flagged only once its native write
            // finishes.
            dirty = true
        }
    }
}
