package com.dorderio.app.network

import com.dorderio.app.model.Media
import com.dorderio.core.util.ioContext
import java.io.File
import java.io.IOException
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
}
