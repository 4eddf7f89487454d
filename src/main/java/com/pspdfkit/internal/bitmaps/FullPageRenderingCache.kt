package com.pspdfkit.internal.bitmaps

import android.graphics.Bitmap
import androidx.annotation.IntRange
import androidx.collection.LruCache
import com.pspdfkit.document.PdfDocument
import com.pspdfkit.internal.rendering.options.InternalPageRenderConfig
import com.pspdfkit.internal.utilities.bitmap.ManagedBitmap
import java.util.Locale

/**
 * Represents a cache of full rendered PDF pages and their bitmaps.
 * Entries in the cache are evicted using LRU eviction strategy.
 * On removal from the cache, the cached bitmap is recycled if it has no other owners.
 */
class FullPageRenderingCache(cacheSize: Int = 10) {

    /**
     * No sizeOf override, so cacheSize counts pages, not bytes: the default keeps ten.
     */
    private val bitmapCache = object : LruCache<String, CacheEntry>(cacheSize) {
        override fun entryRemoved(evicted: Boolean, key: String, oldValue: CacheEntry, newValue: CacheEntry?) {
            super.entryRemoved(evicted, key, oldValue, newValue)
            // Also runs on remove, evictAll, and when put replaces a page's entry, so the replaced
            // bitmap's reference is released too.
            oldValue.managedBitmap.recycleIfOwned()
        }
    }

    /**
     * Render options are not part of the key, so each document page holds one entry, such as
     * "d[uid]p[3]".
     */
    private fun getCacheKey(document: PdfDocument, @IntRange(from = 0) pageIndex: Int) =
        String.format(Locale.getDefault(), "d[%s]p[%d]", document.uid, pageIndex)

    /**
     * Puts a rendered bitmap in the cache.
     * Note that this will automatically increase the ref count of the `bitmap` and recycle it, using the default recycling mechanism, if it is removed from the cache and has no other owners.
     */
    fun putBitmap(renderOptions: InternalPageRenderConfig, bitmap: ManagedBitmap) {
        bitmapCache.put(getCacheKey(renderOptions.document, renderOptions.pageIndex), CacheEntry(bitmap, renderOptions))
    }

    /**
     * Returns a bitmap for the specified page and render options if it is in cache.
     */
    fun getBitmap(renderOptions: InternalPageRenderConfig): Bitmap? {
        // A lookup marks the entry most recently used even when its options don't match.
        val entry = bitmapCache.get(getCacheKey(renderOptions.document, renderOptions.pageIndex)) ?: return null
        synchronized(entry.bitmap) {
            return if (entry.isCompatible(renderOptions)) {
                entry.bitmap
            } else {
                null
            }
        }
    }

    /**
     * Invalidates the cached bitmap for the specified document page.
     */
    fun invalidateForPage(document: PdfDocument, pageIndex: Int) {
        bitmapCache.remove(getCacheKey(document, pageIndex))
    }

    /**
     * Clears all cached pages.
     */
    fun clear() {
        // Calls entryRemoved for every entry, releasing each cached bitmap.
        bitmapCache.evictAll()
    }
}
