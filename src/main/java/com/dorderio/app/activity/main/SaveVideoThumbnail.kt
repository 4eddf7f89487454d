package com.dorderio.app.activity.main

import android.graphics.Bitmap
import com.dorderio.app.model.Media
import com.dorderio.core.util.ioDispatcher
import com.dorderio.core.util.toWebUrl
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.withContext

private suspend fun saveVideoThumbnail(activity: DesignEditorActivity, video: Media, thumbnail: Bitmap) {
    // Every call writes to its own new cache file, so earlier thumbnails stay in place.
    val cacheTarget = File.createTempFile("video_thumb", ".jpg", activity.cacheDir)

    // Write the thumbnail to the cache file off the main thread, closing the stream afterwards
    withContext(ioDispatcher) {
        FileOutputStream(cacheTarget).use { thumbnail.compressToStream(it) }
    }

    // Reached only after the write succeeds and the stream is closed, so the URL never names a
    // partly written file.
    video.thumbUrl = cacheTarget.toWebUrl().toString()
}
