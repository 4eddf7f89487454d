/*
 * Declares per-bookmark lookups of page label, thumbnail and text, where some return directly and
 * may be null, and others arrive later as RxJava Singles.
 */
package com.pspdfkit.internal.bookmarks

import android.graphics.Bitmap
import com.pspdfkit.bookmarks.Bookmark
import com.pspdfkit.utils.Size
import io.reactivex.rxjava3.core.Single

internal interface BookmarkMetadata {
    fun getPageLabel(bookmark: Bookmark): String?
    fun getPageThumbnail(bookmark: Bookmark, thumbnailSize: Size): Single<Bitmap>
    /**
     * Delivers the text asynchronously, while getCachedPageText returns directly without waiting.
     */
    fun getPageText(bookmark: Bookmark): Single<String>

    /**
     * Returns the cached page text, if it exists.
     */
    fun getCachedPageText(bookmark: Bookmark): String?
}
