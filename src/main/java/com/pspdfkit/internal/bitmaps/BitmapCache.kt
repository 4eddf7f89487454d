package com.pspdfkit.internal.bitmaps

import android.graphics.Bitmap
import androidx.collection.LruCache
import com.pspdfkit.internal.rendering.options.RenderOptions
import com.pspdfkit.internal.utilities.bitmap.ManagedBitmap
import java.util.Locale

/**
 * A simple bitmap cache that stores PDF pages' bitmaps keyed by document UID and page index.
 */
class BitmapCache
/**
 * Creates a new instance of the bitmap cache.
 * @param cacheSize The number of elements to keep in the cache.
 */
@JvmOverloads constructor(cacheSize: Int = 10) {
    /** Internal bitmap cache. */
    private val cache = BitmapLruCache(cacheSize)

    /**
     * Puts a bitmap into the cache with provided render options and given document UID and
     * page index.
     * @param bitmap The bitmap to cache.
     */
    fun putBitmap(renderOptions: RenderOptions, bitmap: ManagedBitmap) {
        // The key holds only document UID and page index, so each page keeps at most one bitmap
        // whatever its render options.
        val cacheKey = createCacheKey(
            renderOptions.document.uid,
            renderOptions.pageIndex
        )
        // A put on an existing key replaces the older entry, and entryRemoved then releases that
        // entry's managed bitmap.
        cache.put(cacheKey, CachedBitmap(bitmap, renderOptions))
    }

    /**
     * Removes a cached bitmap for the given document UID and page index and releases
     * the managed bitmap that is being referenced in the cache.
     */
    fun removeBitmap(documentUid: String, pageIndex: Int) {
        val cacheKey = createCacheKey(documentUid, pageIndex)
        cache.remove(cacheKey)
    }

    /**
     * Retrieves a bitmap from the cache.
     * @return A previously cached bitmap or `null` if the matching bitmap isn't cached.
     */
    fun getBitmap(renderOptions: RenderOptions): Bitmap? {
        val cacheKey = createCacheKey(
            renderOptions.document.uid,
            renderOptions.pageIndex
        )
        // A hit also marks the entry as most recently used, even when its render options do not
        // match below.
        val cachedBitmap = cache[cacheKey]
        if (cachedBitmap == null) {
            // We don't have a bitmap with the given UID, page index and render options
            // cached, not much to do here.
            return null
        }

        // Make sure the retrieved bitmap here isn't freed at the same time we're returning
        // it to the consumer.
        synchronized(cachedBitmap.bitmap) {
            // We need to make sure that we're returning a matching bitmap here.
            if (cachedBitmap.matchesRenderOptions(renderOptions)) {
                return cachedBitmap.bitmap
            }
        }

        // We don't have a matching bitmap cached at the moment.
        return null
    }

    /** Tries to instantly clear the bitmaps cache and release bitmap resources. */
    fun clearCache() {
        cache.evictAll()
    }

    private fun createCacheKey(uid: String, pageIndex: Int): String {
        // For UID "abc" and page 3 this gives "d[abc]p[3]".
        return String.format(Locale.getDefault(), "d[%s]p[%d]", uid, pageIndex)
    }

    // LruCache calls entryRemoved for size evictions, explicit removes, evictAll and replacements
    // by put, so every path that drops an entry releases its bitmap.
    internal class BitmapLruCache(size: Int) : LruCache<String, CachedBitmap>(size) {
        override fun entryRemoved(
            evicted: Boolean,
            key: String,
            oldValue: CachedBitmap,
            newValue: CachedBitmap?
        ) {
            super.entryRemoved(evicted, key, oldValue, newValue)

            // When an old value is evicted from the cache, we need to mark it as free in the
            // managed bitmap.
            oldValue.managedBitmap.release()
        }
    }
}
