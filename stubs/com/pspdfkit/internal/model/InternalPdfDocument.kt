/* Stand-in for the PDF SDK's public API (the SDK can't be had here): a document kept in memory. */
package com.pspdfkit.internal.model

import android.graphics.RectF
import com.pspdfkit.annotations.measurements.SecondaryMeasurementUnit
import com.pspdfkit.bookmarks.BookmarkProvider
import com.pspdfkit.document.DocumentSource
import com.pspdfkit.document.PageBinding
import com.pspdfkit.document.PdfDocument
import com.pspdfkit.internal.Modules
import com.pspdfkit.internal.document.javascript.JavaScriptProviderImpl
import com.pspdfkit.internal.forms.InternalFormProvider
import com.pspdfkit.document.files.EmbeddedFile
import com.pspdfkit.document.files.EmbeddedFilesProvider
import com.pspdfkit.document.metadata.DocumentPdfMetadata
import com.pspdfkit.internal.annotations.AnnotationProviderImpl
import com.pspdfkit.internal.document.metadata.DocumentPdfMetadataImpl
import com.pspdfkit.internal.jni.NativeDocument
import com.pspdfkit.javascript.JavaScriptProvider
import io.reactivex.rxjava3.core.Scheduler
import java.util.UUID

open class InternalPdfDocument(
    override val pageCount: Int,
    override var pageBinding: PageBinding = PageBinding.LEFT_EDGE,
    override val uid: String = UUID.randomUUID().toString(),
) : PdfDocument {
    val nativeDocument: NativeDocument = NativeDocument()
    override val annotationProvider: AnnotationProviderImpl = AnnotationProviderImpl()
    val formProvider: InternalFormProvider by lazy { InternalFormProvider(this) }
    val javaScriptProvider: JavaScriptProvider by lazy { JavaScriptProviderImpl() }

    /** The scheduler for reading and writing the document's data. */
    fun getMetadataScheduler(priority: Int): Scheduler = Modules.getThreading().getBackgroundScheduler(priority)
    val bookmarkProvider: BookmarkProvider = BookmarkProvider()

    /** Where the document was opened from; null for a document built in memory. */
    var documentSource: DocumentSource? = null

    /** The second unit that measurements are also shown in, if any. */
    var secondaryMeasurementUnit: SecondaryMeasurementUnit? = null

    /** The words of each page as rectangles in PDF coordinates (this stand-in reads no PDF: a document built in memory lays them out). */
    val pageTextRects = HashMap<Int, List<RectF>>()

    /** A read-only document can't be saved. */
    var isReadOnly: Boolean = false

    /** The files embedded in the document. */
    val embeddedFiles: MutableList<EmbeddedFile> = ArrayList()

    val pdfMetadata: DocumentPdfMetadata by lazy { DocumentPdfMetadataImpl(this, true) }

    override val embeddedFilesProvider: EmbeddedFilesProvider get() = EmbeddedFilesProvider(embeddedFiles)

    /** Saves pending metadata changes; false when the document is read-only and has changes it can't keep. */
    fun saveIfModified(): Boolean {
        val metadata = pdfMetadata as DocumentPdfMetadataImpl
        if (!metadata.hasUnsavedChanges()) return true
        if (isReadOnly) return false
        metadata.markMetadataAsSavedToDisk()
        return true
    }
}
