/*
 * Holds a cached page bitmap, taking a reference on it when built and keeping a hash of its render
 * options so later requests can be matched against it.
 */
package com.pspdfkit.internal.bitmaps

import android.graphics.Bitmap
import com.pspdfkit.internal.rendering.options.InternalPageRenderConfig
import com.pspdfkit.internal.utilities.bitmap.ManagedBitmap

/**
 * Helper class that stores a reference to the cached bitmap.
 */
internal class CacheEntry(val managedBitmap: ManagedBitmap, renderOptions: InternalPageRenderConfig) {
    init {
        // The entry counts as one owner of the bitmap from the moment it is built.
        managedBitmap.incrementRefCount()
    }

    val renderOptionsHash = calculateCacheHash(renderOptions)

    val bitmap: Bitmap
        get() = managedBitmap.bitmap

    fun isCompatible(renderOptions: InternalPageRenderConfig): Boolean {
        return calculateCacheHash(renderOptions) == renderOptionsHash
    }
}
