package com.dorderio.app.network

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.dorderio.app.model.Media
import com.dorderio.core.util.ioContext
import java.io.File
import java.io.IOException
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody

/**
 * Uploads the editor's photos to storage (a form POST of the key and the file), keeps the uploads
 * under way and tells the editor of each photo's progress ([onRefresh]) and of the batch's end ([onFinished]).
 */
class EditorUploader(private val onRefresh: (Media) -> Unit = {}, private val onFinished: () -> Unit = {}) {
    private val client = OkHttpClient()

    val activeUploads: MutableSet<Media> = java.util.Collections.synchronizedSet(mutableSetOf())

    suspend fun Media.upload(thread: Int, url: String, key: String) {
        activeUploads += this
        try {
            withContext(ioContext) {
                val body = MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("key", key)
                    .addFormDataPart("file", File(path).name, File(path).asRequestBody("application/octet-stream".toMediaType()))
                    .build()
                client.newCall(Request.Builder().url(url).post(body).build()).execute().use {
                    if (!it.isSuccessful) throw IOException("Upload $key on thread $thread failed: ${it.code}")
                }
            }
            progress = 1.0F
            refreshPhoto(this)
        } finally {
            activeUploads -= this
        }
    }

    fun refreshPhoto(photo: Media) = onRefresh(photo)

    fun finishUploads() = onFinished()

    /** How a photo is made smaller before it is sent: its longest side at most [maxSide] pixels. */
    enum class PhotoResizingLogic(val maxSide: Int) { Base64Thumb(1280) }

    companion object {
        /**
         * The photo at [photo]'s path made smaller by [logic], as a JPEG in the cache named after
         * [cacheFileNamePrefix]; null when the photo can't be read.
         */
        fun resizedFile(context: Context, photo: Media, logic: PhotoResizingLogic, cacheFileNamePrefix: String): File? {
            if (!File(photo.path).isFile) return null
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeFile(photo.path, bounds)
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null
            var sample = 1
            while (max(bounds.outWidth, bounds.outHeight) / (sample * 2) >= logic.maxSide) sample *= 2
            val decoded = BitmapFactory.decodeFile(photo.path, BitmapFactory.Options().apply { inSampleSize = sample }) ?: return null
            val scale = min(1f, logic.maxSide.toFloat() / max(decoded.width, decoded.height))
            val bitmap = if (scale < 1f) Bitmap.createScaledBitmap(decoded, (decoded.width * scale).toInt(), (decoded.height * scale).toInt(), true) else decoded
            val file = File(context.cacheDir, "$cacheFileNamePrefix.jpg")
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
            return file
        }
    }
}
