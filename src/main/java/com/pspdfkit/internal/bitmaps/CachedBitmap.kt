package com.pspdfkit.internal.bitmaps

import android.graphics.Bitmap
import com.pspdfkit.internal.rendering.options.RenderOptions
import com.pspdfkit.internal.utilities.bitmap.ManagedBitmap

/**
 * Represents a bitmap cached inside the [BitmapCache].
 */
internal class CachedBitmap(val managedBitmap: ManagedBitmap, renderOptions: RenderOptions) {
    /** The hash code of the render options the cached bitmap was rendered with. */
    private val renderOptionsHash: Int

    /** @return The actual bitmap instance that's being cached. */
    val bitmap: Bitmap
        get() = managedBitmap.bitmap

    /**
     * Each CachedBitmap holds one usage count on the managed bitmap, which
     * BitmapLruCache.entryRemoved gives back when the entry leaves the cache.
     */
    init {
        // Increment the usage count on the managed bitmap.
        managedBitmap.acquire()
        // Store the render options's hash code.
        renderOptionsHash = RenderOptionsHasher.hash(renderOptions)
    }

    fun matchesRenderOptions(renderOptions: RenderOptions): Boolean {
        // Only hashes are compared, so different render options with equal hashes count as a
        // match.
        return RenderOptionsHasher.hash(renderOptions) == renderOptionsHash
    }
}
