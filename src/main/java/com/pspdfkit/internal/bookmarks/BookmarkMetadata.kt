package com.pspdfkit.internal.bookmarks

import android.graphics.Bitmap
import com.pspdfkit.bookmarks.Bookmark
import com.pspdfkit.utils.Size
import io.reactivex.rxjava3.core.c0_2

internal interface BookmarkMetadata {
    /**
     * Null when the bookmark has no label to show.
     */
    fun getPageLabel(bookmark: Bookmark): String?
    fun getPageThumbnail(bookmark: Bookmark, thumbnailSize: Size): c0_2<Bitmap>
    /**
     * Loads the text asynchronously; getCachedPageText is the synchronous lookup.
     */
    fun getPageText(bookmark: Bookmark): c0_2<String>

    /**
     * Returns the cached page text, if it exists.
     */
    fun getCachedPageText(bookmark: Bookmark): String?
}
