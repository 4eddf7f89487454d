package com.pspdfkit.internal.bookmarks

import android.graphics.Bitmap
import com.pspdfkit.bookmarks.Bookmark
import com.pspdfkit.utils.Size
import io.reactivex.rxjava3.core.Single

/**
 * Interface allowing to load different bookmark thumbnail content to be shown.
 */
internal interface BookmarkThumbnailProvider {
    /**
     * Loads the bitmap to display based on the specified [bookmark] and the desired size. This should automatically be pixel density independent.
     */
    fun loadThumbnail(bookmark: Bookmark, thumbnailSize: Size): Single<Bitmap>

    /**
     * Loads the title to display based on the specified [bookmark]
     */
    fun loadTitle(bookmark: Bookmark): Single<String>

    /**
     * Loads the page label to display based on the specified [bookmark]
     */
    fun getPageLabel(bookmark: Bookmark): String?

    /**
     * Loads the description to display based on the specified [bookmark]
     */
    fun getDescription(bookmark: Bookmark): String?
}
