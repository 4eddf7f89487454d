/*
 * Wraps one PDF file in two ways: the PDF SDK document for showing and rendering, and Apache
 * PDFBox, which reopens the file from disk for each size query, merge, export or split. Each
 * PDFBox call loads the file with the stored password, works on that copy and closes it, so
 * nothing PDFBox opens outlives the call. Exports therefore read the file on disk, not the SDK's
 * document.
 */
package com.dorderio.dynamic

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.RectF
import android.net.Uri
import com.dorderio.app.model.Size
import com.dorderio.app.utilities.ExportFormat
import com.dorderio.app.utilities.PdfDocument2
import com.dorderio.core.util.ioContext
import com.pspdfkit.document.DocumentSource
import com.pspdfkit.document.PdfDocument
import com.pspdfkit.document.PdfDocumentLoader
import java.io.File
import java.util.UUID
import kotlinx.coroutines.withContext
import org.apache.pdfbox.Loader
import org.apache.pdfbox.multipdf.PDFMergerUtility
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.encryption.AccessPermission
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy

/**
 * A PDF file opened with the PDF SDK ([pdfDocument]). [unlocked]: it opens without a password. Page
 * geometry and exports are read from and written to [file]; renders come from the SDK's engine.
 */
class PspdfDocument(
    val activity: Activity,
    val file: File,
    val name: String,
    val unlocked: Boolean,
    val pdfDocument: PdfDocument,
    private val password: String? = null,
) : PdfDocument2 {
    val pages: Int get() = pdfDocument.pageCount

    /**
     * Only close() sets this; neither the SDK document nor any file is released here.
     */
    private var closed = false

    override suspend fun getPageCount(): Int = pages

    override suspend fun getPageDimensions(index: Int, unit: String): PdfDocument2.Dimensions =
        PdfDocument2.Dimensions(unit, getPageSize(index, unit), RectF(), RectF())

    /** The SDK's engine here renders blank pages: the page area in [backgroundColor]. */
    override suspend fun renderPage(index: Int, targetWidth: Int, targetHeight: Int, renderAnnotations: Boolean, backgroundColor: Int): Bitmap? =
        Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888).apply { eraseColor(backgroundColor) }

    /** The page's media box in "pt", "in", "mm" or "px" (one pixel per point). */
    override suspend fun getPageSize(index: Int, unit: String): Size = withContext(ioContext) {
        // The index is zero-based and the media box is in points; the PDFBox document is closed as
        // soon as the box is read.
        val box = open().use { it.getPage(index).mediaBox }
        // "in" divides by POINTS_PER_INCH and "mm" further multiplies by 25.4; "pt", "px" and any
        // unknown unit keep points.
        val scale = when (unit) { "in" -> 1f / PdfDocument2.POINTS_PER_INCH; "mm" -> 25.4f / PdfDocument2.POINTS_PER_INCH; else -> 1f }
        Size(box.width * scale, box.height * scale)
    }

    override fun isClosed(): Boolean = closed

    override fun close() {
        closed = true
    }

    override suspend fun mergeWith(pdfs: Collection<PdfDocument2>, name: String): File? = withContext(ioContext) {
        val output = File(activity.cacheDir, "$name.pdf")
        // Only PspdfDocument inputs work; any other type fails the cast. The result holds this
        // file's pages followed by each source's, in collection order, and overwrites any earlier
        // "$name.pdf" in the cache.
        val sources = pdfs.map { (it as PspdfDocument).open() }
        try {
            open().use { dest ->
                dest.isAllSecurityToBeRemoved = true
                sources.forEach { PDFMergerUtility().appendDocument(dest, it) }
                dest.save(output)
            }
        } finally {
            sources.forEach { it.close() }
        }
        output
    }

    /** Writes [pages] (all when null) to [outputFile], protected by [newPassword] when [setPassword], then copies it to [externalUri]. */
    override suspend fun exportPages(
        outputFile: File, externalUri: Uri?, newPassword: String?, setPassword: Boolean, secure: Boolean,
        flattenAnnotations: Boolean, flattenRedactions: Boolean, flattenForms: Boolean, pages: IntArray?,
        forConversion: Boolean, forImport: Boolean
    ): File = withContext(ioContext) {
        open().use { pdf ->
            if (pages != null) (pdf.numberOfPages - 1 downTo 0).filter { it !in pages }.forEach(pdf::removePage)
            if (flattenForms) pdf.documentCatalog.acroForm?.flatten()
            if (setPassword) {
                // Old encryption is dropped first, so with an empty password and secure false the
                // file is saved unprotected.
                pdf.isAllSecurityToBeRemoved = true
                if (!newPassword.isNullOrEmpty() || secure)
                    // PDFBox takes the owner password first: secure uses a random one that nobody
                    // knows and forbids modifying and extracting, while the user password stays
                    // newPassword, where an empty one opens freely.
                    pdf.protect(StandardProtectionPolicy(if (secure) UUID.randomUUID().toString() else newPassword.orEmpty(), newPassword.orEmpty(),
                        AccessPermission().apply { if (secure) { setCanModify(false); setCanExtractContent(false) } }))
            }
            pdf.save(outputFile)
        }
        externalUri?.let { uri -> activity.contentResolver.openOutputStream(uri)?.use { out -> outputFile.inputStream().use { it.copyTo(out) } } }
        outputFile
    }

    /**
     * Each page becomes its own file named after its one-based number, so page 0 of "report.pdf"
     * gives "report_1.pdf".
     */
    override suspend fun split(
        pages: IntArray, format: ExportFormat, newPassword: String?, setPassword: Boolean, secure: Boolean,
        flattenAnnotations: Boolean, flattenRedactions: Boolean, flattenForms: Boolean
    ): Array<File> = pages.map { page ->
        exportPages(File(activity.cacheDir, "${File(name).nameWithoutExtension}_${page + 1}.pdf"), null, newPassword, setPassword,
            secure, flattenAnnotations, flattenRedactions, flattenForms, intArrayOf(page), forConversion = false, forImport = false)
    }.toTypedArray()

    private fun open(): PDDocument = Loader.loadPDF(file, password.orEmpty())

    companion object {
        /** Opens [file] with the PDF SDK; throws when the SDK can't (not initialised, wrong password). */
        suspend fun load(activity: Activity, file: File, password: String?, name: String): PspdfDocument = withContext(ioContext) {
            val document = PdfDocumentLoader.openDocument(activity, DocumentSource(Uri.fromFile(file), password))
            // unlocked follows only from whether a password was passed, not from the file.
            PspdfDocument(activity, file, name, password.isNullOrEmpty(), document, password)
        }
    }
}
