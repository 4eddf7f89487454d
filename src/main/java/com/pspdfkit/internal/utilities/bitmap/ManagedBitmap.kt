package com.pspdfkit.internal.utilities.bitmap

import android.graphics.Bitmap

/** A bitmap shared by reference count: the last holder to let go recycles it. */
class ManagedBitmap(val bitmap: Bitmap) {
    private var refCount = 0

    @Synchronized
    fun incrementRefCount() {
        refCount++
    }

    /** Drops one reference and recycles the bitmap once no holder is left. */
    @Synchronized
    fun recycleIfOwned() {
        if (refCount > 0) refCount--
        if (refCount == 0 && !bitmap.isRecycled) bitmap.recycle()
    }
}
