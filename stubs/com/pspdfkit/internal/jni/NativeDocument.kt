/* Stand-in for the PDF SDK's native engine (the engine can't be had here): a document kept in memory: its info dictionary and XMP records. */
package com.pspdfkit.internal.jni

class NativeDocument {
    /** The standard info-dictionary strings (Title, Author, ...). */
    val metadata: HashMap<String, String> = HashMap()
    internal val pdfInfo: LinkedHashMap<String, NativePdfObject> = LinkedHashMap()
    internal val xmp: HashMap<String, NativeXMPMetadataRecord> = HashMap()
}

/** A PDF object; this stand-in keeps its string form. */
data class NativePdfObject(val stringValue: String)

data class NativeXMPMetadataRecord(val stringValue: String?, val arrayValue: Any?, val isArray: Boolean)

class NativeDocumentMetadata private constructor(private val document: NativeDocument) {
    fun getFromPDF(key: String, documentIndex: Int): NativePdfObject? = synchronized(document) { document.pdfInfo[key] }

    fun getTopLevelKeysFromPDF(documentIndex: Int): ArrayList<String> = synchronized(document) { ArrayList(document.pdfInfo.keys) }

    fun setInPDF(key: String, value: NativePdfObject?, documentIndex: Int) {
        synchronized(document) {
            if (value == null) document.pdfInfo.remove(key) else document.pdfInfo[key] = value
        }
    }

    fun getFromXMP(key: String, namespace: String, documentIndex: Int): NativeXMPMetadataRecord? =
        synchronized(document) { document.xmp["$namespace|$key"] }

    fun setInXMP(key: String, record: NativeXMPMetadataRecord, namespace: String, namespacePrefix: String, documentIndex: Int) {
        synchronized(document) { document.xmp["$namespace|$key"] = record }
    }

    companion object {
        @JvmStatic
        fun create(document: NativeDocument) = NativeDocumentMetadata(document)
    }
}
