package com.dorderio.dynamic

import android.graphics.Bitmap
import java.io.FileOutputStream
import java.util.concurrent.CancellationException

/**
 * Closes this stream in every case, so callers must not write to it afterwards.
 */
internal fun FileOutputStream.compressBitmap(bitmap: Bitmap, jpg: Boolean): Boolean {
    var error: Throwable? = null
    try {
        // PNG ignores the quality value of 100.
        return bitmap.compress(if (jpg) Bitmap.CompressFormat.JPEG else Bitmap.CompressFormat.PNG, 100, this)
    } catch (e: Throwable) {
        error = e
        throw e
    } finally {
        // A failing close is only attached to an earlier error, otherwise it is ignored
        try {
            close()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            error?.addSuppressed(e)
        }
    }
}
