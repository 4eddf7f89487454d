/*
 * Defines a suspendable, closeable PDF handle that reports page counts and geometry, renders pages
 * to bitmaps and writes merged, exported or split copies as files; isClosed lets callers check the
 * handle's state before making further calls.
 */
package com.dorderio.app.utilities

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.RectF
import android.net.Uri
import com.dorderio.app.model.Size
import java.io.Closeable
import java.io.File

interface PdfDocument2 : Closeable {
    data class Dimensions(
        val unit: String,
        val pageSize: Size,
        val bleed: RectF,
        val slug: RectF
    )

    companion object {
        /**
         * At 72 points per inch, a page 612 pt wide measures 8.5 inches.
         */
        const val POINTS_PER_INCH = 72f
    }

    suspend fun getPageCount(): Int
    /**
     * These capability checks return false unless an implementation overrides them.
     */
    suspend fun isEncrypted(): Boolean = false
    suspend fun isLinearized(): Boolean = false
    /**
     * Dimensions default to points here, while getPageSize defaults to pixels.
     */
    suspend fun getPageDimensions(index: Int, unit: String = "pt"): Dimensions
    /**
     * By default annotations are left out and the bitmap background is transparent; callers pass a
     * colour to get an opaque background.
     */
    suspend fun renderPage(index: Int, targetWidth: Int, targetHeight: Int, renderAnnotations: Boolean = false, backgroundColor: Int = Color.TRANSPARENT): Bitmap?
    suspend fun getPageSize(index: Int, unit: String = "px"): Size
    suspend fun isPrintable(): Boolean = false
    suspend fun canEdit(): Boolean = false
    fun isClosed(): Boolean
    suspend fun mergeWith(pdfs: Collection<PdfDocument2>, name: String = "PDF"): File?
    suspend fun exportPages(
        outputFile: File,
        externalUri: Uri?,
        newPassword: String?,
        setPassword: Boolean,
        secure: Boolean,
        flattenAnnotations: Boolean,
        flattenRedactions: Boolean,
        flattenForms: Boolean,
        pages: IntArray?,
        forConversion: Boolean,
        forImport: Boolean
    ): File
    suspend fun split(pages: IntArray, format: ExportFormat, newPassword: String? = null, setPassword: Boolean = true, secure: Boolean = false, flattenAnnotations: Boolean = false, flattenRedactions: Boolean = false, flattenForms: Boolean = false): Array<File>
}
