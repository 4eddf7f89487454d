package com.pspdfkit.internal.document.metadata

import android.text.TextUtils
import androidx.compose.runtime.internal.StabilityInferred
import com.pspdfkit.document.PdfValue
import com.pspdfkit.document.metadata.DocumentPdfMetadata
import com.pspdfkit.internal.document.MetadataConverters
import com.pspdfkit.internal.jni.NativeDateUtilities
import com.pspdfkit.internal.model.InternalPdfDocument
import java.util.Date

/**
 * PDF metadata view over the native document metadata. All writes go through set(), which throws
 * when canEdit is false and mirrors the standard keys into the string cache standardMetadata.
 */
@StabilityInferred(parameters = 1)
internal class DocumentPdfMetadataImpl(document: InternalPdfDocument, canEdit: Boolean) :
    DocumentMetadata(document, canEdit), DocumentPdfMetadata {

    /**
     * Reads native storage directly, not the standard-key cache.
     */
    override fun get(key: String): PdfValue? =
        MetadataConverters.nativePdfObjectToPdfValue(nativeDocumentMetadata.getFromPDF(key, 0))

    override fun getMetadata(): Map<String, PdfValue> {
        val metadata = HashMap<String, PdfValue>()

        synchronized(this) {
            // Holds the lock used by set(), so keys and values are read with no write in between.
            // Keys whose value converts to null are left out.
            for (key in nativeDocumentMetadata.getTopLevelKeysFromPDF(0)) {
                MetadataConverters.nativePdfObjectToPdfValue(nativeDocumentMetadata.getFromPDF(key, 0))?.let {
                    metadata[key] = it
                }
            }
        }

        // A fresh map is built on each call, so changes to it do not reach the document.
        return metadata
    }

    // Standard PDF metadata.

    override var title: String?
        /**
         * Gets the document title Metadata; null if Metadata is not set.
         *
         * @return the document title, or null if none exists.
         */
        get() = standardMetadata[PDF_METADATA_TITLE] as String?
        /**
         * Sets the document title Metadata.
         *
         * @param title the new document title, `null` will remove the key.
         */
        set(title) {
            set(PDF_METADATA_TITLE, title?.let { PdfValue(it) })
        }

    /**
     * Each string setter wraps a non-null value in PdfValue. Null is passed on to set() and
     * removes the key.
     */
    override var author: String?
        /**
         * Gets the document author Metadata; null if Metadata is not set.
         *
         * @return the document author, or null if none exists.
         */
        get() = standardMetadata[PDF_METADATA_AUTHOR] as String?
        /**
         * Sets the document author Metadata.
         *
         * @param author the new document author, `null` will remove the key.
         */
        set(author) {
            set(PDF_METADATA_AUTHOR, author?.let { PdfValue(it) })
        }

    override var subject: String?
        /**
         * Gets the document subject Metadata; null if Metadata is not set.
         *
         * @return the document subject, or null if none exists.
         */
        get() = standardMetadata[PDF_METADATA_SUBJECT] as String?
        /**
         * Sets the document subject Metadata.
         *
         * @param subject the new document subject, `null` will remove the key.
         */
        set(subject) {
            set(PDF_METADATA_SUBJECT, subject?.let { PdfValue(it) })
        }

    /**
     * Keywords are kept as a single comma-joined string under the Keywords key.
     */
    override var keywords: List<String>?
        /**
         * Gets the document keywords Metadata; null if Metadata is not set or empty.
         *
         * @return the document keywords, or null if none exists.
         */
        get() = standardMetadata[PDF_METADATA_KEYWORDS]?.let { keywordsString ->
            val keywordsList = ArrayList<String>()
            // Splits on commas and trims the whitespace around them. For example, "a , b,,c" gives
            // a, b and c once empty entries are dropped.
            val splitArray = keywordsString.split("\\s*,\\s*".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            for (keyword in splitArray) {
                // Add only non-empty keywords.
                if (!TextUtils.isEmpty(keyword)) {
                    keywordsList.add(keyword)
                }
            }
            // A non-empty string made only of separators, such as ",", gives an empty list. Only
            // an empty string gives null.
            if (keywordsString.isNotEmpty()) keywordsList else null
        }
        /**
         * Sets the document keywords Metadata.
         *
         * @param keywords the new document keywords, `null` will remove the key.
         */
        set(keywords) {
            // An empty list removes the key instead of storing an empty string.
            if (keywords == null || keywords.isEmpty()) {
                set(PDF_METADATA_KEYWORDS, null)
                return
            }

            // Joins with plain commas, so [a, b] is stored as "a,b", which the getter splits back
            // into the same list.
            val commaSeparatedList = StringBuilder()
            for (i in 0 until keywords.size) {
                if (!TextUtils.isEmpty(keywords[i])) {
                    commaSeparatedList.append(keywords[i])

                    if (i < keywords.size - 1) {
                        commaSeparatedList.append(",")
                    }
                }
            }
            set(PDF_METADATA_KEYWORDS, PdfValue(commaSeparatedList.toString()))
        }

    override var creator: String?
        /**
         * Gets the document creator Metadata; null if Metadata is not set.
         *
         * @return the document creator, or null if none exists.
         */
        get() = standardMetadata[PDF_METADATA_CREATOR] as String?
        /**
         * Sets the document creator Metadata.
         *
         * @param creator the new document creator, `null` will remove the key.
         */
        set(creator) {
            set(PDF_METADATA_CREATOR, creator?.let { PdfValue(it) })
        }

    override var producer: String?
        /**
         * Gets the document producer Metadata; null if Metadata is not set.
         *
         * @return the document producer, or null if none exists.
         */
        get() = standardMetadata[PDF_METADATA_PRODUCER] as String?
        /**
         * Sets the document producer Metadata.
         *
         * @param producer the new document producer, `null` will remove the key.
         */
        set(producer) {
            set(PDF_METADATA_PRODUCER, producer?.let { PdfValue(it) })
        }

    override var creationDate: Date?
        /**
         * Gets the document creation date Metadata; null if value is not set or could not be parsed.
         *
         * @return the document creation date, or null if none exists.
         */
        get() = standardMetadata[PDF_METADATA_CREATION_DATE]?.let { dateString ->
            NativeDateUtilities.stringToPdfDate(dateString as String)
        }
        /**
         * Sets the document creation date Metadata.
         *
         * @param creationDate the new document creation date, `null` will remove the key.
         */
        set(creationDate) {
            if (creationDate == null) {
                set(PDF_METADATA_CREATION_DATE, null)
                return
            }

            // The cache holds the converted string, and the getter parses it back with
            // NativeDateUtilities.
            val stringValue = NativeDateUtilities.pdfDateToString(creationDate)
            set(PDF_METADATA_CREATION_DATE, PdfValue(stringValue))
        }

    override var modificationDate: Date?
        /**
         * Gets the document modification date Metadata; null if value is not set or could not be parsed.
         *
         * @return the document modification date, or null if none exists.
         */
        get() = standardMetadata[PDF_METADATA_MODIFICATION_DATE]?.let { dateString ->
            NativeDateUtilities.stringToPdfDate(dateString as String)
        }
        /**
         * Sets the document modification date Metadata.
         *
         * @param modificationDate the new document modification date, `null` will remove the key.
         */
        set(modificationDate) {
            if (modificationDate == null) {
                set(PDF_METADATA_MODIFICATION_DATE, null)
                return
            }

            val stringValue = NativeDateUtilities.pdfDateToString(modificationDate)
            set(PDF_METADATA_MODIFICATION_DATE, PdfValue(stringValue))
        }

    /**
     * *************************************************************************************************************
     * Generic PDF Metadata setter.
     * *************************************************************************************************************
     */

    /**
     * Sets a metadata value.
     *
     * @param key the new metadata key.
     * @param value the new metadata value, `null` will remove the key.
     */
    override operator fun set(key: String, value: PdfValue?) {
        // Checked before locking, so a read-only document throws without touching the native
        // metadata or the cache.
        if (!canEdit) {
            throw UnsupportedOperationException("Document metadata are read-only!")
        }

        synchronized(this) {
            // The native write comes first. If it throws, the cache and the dirty flag are left
            // unchanged.
            nativeDocumentMetadata.setInPDF(key, MetadataConverters.pdfValueToNativePdfObject(value), 0)
            // Keep the cached standard metadata in sync.
            if (STANDARD_METADATA_KEYS.contains(key)) {
                // Removing the cached entry makes the matching getter return null, as the native
                // key is gone too.
                if (value == null) {
                    standardMetadata.remove(key)
                } else {
                    val string = value.getString()
                    standardMetadata[key] = string
                }
            }
            // Marked dirty even when the new value equals the old one.
            dirty = true
        }
    }

    /**
     * Key matching is case-sensitive. STANDARD_METADATA_KEYS decides which writes also update the
     * string cache.
     */
    companion object {
        // Metadata keys.
        private const val PDF_METADATA_TITLE = "Title"
        private const val PDF_METADATA_AUTHOR = "Author"
        private const val PDF_METADATA_SUBJECT = "Subject"
        private const val PDF_METADATA_KEYWORDS = "Keywords"
        private const val PDF_METADATA_CREATOR = "Creator"
        private const val PDF_METADATA_PRODUCER = "Producer"
        private const val PDF_METADATA_CREATION_DATE = "CreationDate"
        /**
         * The PDF key is the short form ModDate.
         */
        private const val PDF_METADATA_MODIFICATION_DATE = "ModDate"

        // List of standard PDF metadata values.
        private val STANDARD_METADATA_KEYS = listOf(
            PDF_METADATA_TITLE,
            PDF_METADATA_AUTHOR,
            PDF_METADATA_SUBJECT,
            PDF_METADATA_KEYWORDS,
            PDF_METADATA_CREATOR,
            PDF_METADATA_PRODUCER,
            PDF_METADATA_CREATION_DATE,
            PDF_METADATA_MODIFICATION_DATE,
        )
    }
}
