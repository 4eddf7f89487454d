/*
 * Compresses a bitmap as JPEG at quality 90 into a file stream, then closes that stream and
 * returns what compress reported.
 */
package com.dorderio.app.activity.main

import android.graphics.Bitmap
import java.io.Closeable
import java.io.FileOutputStream
import java.util.concurrent.CancellationException

internal fun Bitmap.compressToStream(closeable: Closeable?): Boolean {
    var failure: Throwable? = null
    try {
        return compress(Bitmap.CompressFormat.JPEG, 90, closeable as FileOutputStream)
    } catch (t: Throwable) {
        failure = t
        throw t
    } finally {
        // An error from closing is only kept, as suppressed, when compressing failed
        if (closeable != null) {
            val closeError = try {
                closeable.close()
                null
            } catch (e: CancellationException) {
                // Cancellation raised while closing is rethrown rather than kept or dropped.
                throw e
            } catch (e: Throwable) {
                e
            }
            if (closeError != null) failure?.addSuppressed(closeError)
        }
    }
}
