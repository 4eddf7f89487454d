/*
 * Supplies what a bookmark list shows for each bookmark: a white thumbnail bitmap of the requested
 * size, a title, a 1-based page label and a description. The thumbnail and title are built inside
 * Single.fromCallable, so their work runs only on subscription. Labels come from the bookmark's
 * page index, checked against the document's page count.
 */
package com.pspdfkit.internal.views.adapters.bookmarks

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import com.pspdfkit.R
import com.pspdfkit.bookmarks.Bookmark
import com.pspdfkit.configuration.PdfConfiguration
import com.pspdfkit.internal.bookmarks.BookmarkThumbnailProvider
import com.pspdfkit.internal.model.InternalPdfDocument
import com.pspdfkit.ui.drawable.PdfDrawableProvider
import com.pspdfkit.utils.Size
import io.reactivex.rxjava3.core.Single

/** Thumbnails, titles and page labels of a document's bookmarks. */
internal class BookmarkAdapter(
    private val document: InternalPdfDocument,
    private val context: Context,
    private val configuration: PdfConfiguration,
) : BookmarkThumbnailProvider {
    private var redactionAnnotationPreviewEnabled = false
    private var drawableProviders: List<PdfDrawableProvider> = emptyList()

    fun setRedactionAnnotationPreviewEnabled(enabled: Boolean) {
        redactionAnnotationPreviewEnabled = enabled
    }

    fun setDrawableProviders(drawableProviders: List<PdfDrawableProvider>) {
        this.drawableProviders = drawableProviders
    }

    /** The page of [bookmark] at [thumbnailSize] (the engine renders pages blank). */
    override fun loadThumbnail(bookmark: Bookmark, thumbnailSize: Size): Single<Bitmap> = Single.fromCallable {
        // Each side is at least 1 pixel, because createBitmap rejects a zero width or height; a
        // 0.6 by 0 size yields 1 by 1.
        Bitmap.createBitmap(thumbnailSize.width.toInt().coerceAtLeast(1), thumbnailSize.height.toInt().coerceAtLeast(1), Bitmap.Config.ARGB_8888)
            .apply { eraseColor(Color.WHITE) }
    }

    /**
     * The bookmark's name wins; without one the page label is used, and an empty string when there
     * is neither.
     */
    override fun loadTitle(bookmark: Bookmark): Single<String> = Single.fromCallable { bookmark.name ?: getPageLabel(bookmark) ?: "" }

    override fun getPageLabel(bookmark: Bookmark): String? {
        val pageIndex = bookmark.pageIndex ?: return null
        // Index 0 shows as "1"; a negative index, or one at or past pageCount, gives null.
        return if (pageIndex in 0 until document.pageCount) (pageIndex + 1).toString() else null
    }

    override fun getDescription(bookmark: Bookmark): String? =
        getPageLabel(bookmark)?.let { context.getString(R.string.pspdf__page_with_label, it) }
}
