package com.pspdfkit.compose.provider

import android.graphics.Bitmap
import com.pspdfkit.utils.Size

/**
 * The minimal interface you need to implement to show a PDF document.
 */
interface DocumentDataProvider {
    /**
     * An opaque unique identifier of this particular document.
     */
    val uid: String

    /**
     * The string name of the document.
     */
    val title: String

    /** The number of pages in the document. */
    val pageCount: Int

    /**
     * Callback-style interface for getting the bitmap to display for a particular page.
     *
     * Rendering the bitmap must be performed possibly asynchronously, so the implementer must call [bitmapCallback]
     * with the rendered Bitmap once the rendering has finished.
     *
     * @param index The index of the page to render starting from zero.
     * @param bitmapCallback Consumer to invoke once the bitmap has been loaded and decoded.
     */
    fun getBitmap(index: Int, bitmapCallback: (Bitmap) -> Unit)

    /**
     * Return the logical size of the indexth page in the document - i.e. this must always be the
     * size of the page in PDF points (1/72 inch), regardless of the resolution of the Bitmap that
     * your getBitmap implementation returns.
     *
     * @param index The index of the page to measure starting from zero.
     * @return The [Size] of the specified page in PDF points, or null if it is not available.
     */
    fun getPageSize(index: Int): Size?
}
