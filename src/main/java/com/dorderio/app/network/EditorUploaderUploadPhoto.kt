/*
 * Uploads one photo through the uploader; on any non-cancellation failure it logs, resets the
 * photo's progress to zero and refreshes it.
 */
package com.dorderio.app.network

import com.dorderio.app.model.Media
import com.dorderio.core.util.logStackTrace
import java.util.concurrent.CancellationException

internal suspend fun uploadPhotoAndLog(uploader: EditorUploader, url: String, key: String, photo: Media, thread: Int) {
    try {
        with(uploader) { photo.upload(thread, url, key) }
    } catch (e: Throwable) {
        if (e is CancellationException)
            throw e

        logStackTrace(6, e)

        photo.progress = 0.0F
        uploader.refreshPhoto(photo)

        // Finishes the batch once no uploads remain active.
        if (uploader.activeUploads.isEmpty())
            uploader.finishUploads()
    }
}
