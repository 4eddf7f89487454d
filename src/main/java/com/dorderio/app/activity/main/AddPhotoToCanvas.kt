/*
 * Places one picked photo on the design editor canvas, running as an extension on a coroutine
 * scope holder for the editor activity. Missing dimensions are defaulted and the activity supplies
 * a size and position. The image then goes either as a thumbnail URL or as base64 of a local file,
 * and addImage finishes the work on the UI thread. A base64 upload is tracked by an id in the
 * activity's base64UploadIds from before encoding, and the failure path removes that id.
 * Cancellation passes through, while any other failure is reported and handed to
 * reportAddImageFailure on the UI thread.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.activity.MediaPickingFlow
import com.dorderio.app.model.Media
import com.dorderio.app.model.Size
import com.dorderio.app.network.EditorUploader
import com.dorderio.app.utilities.readBase64
import com.dorderio.app.utilities.key
import com.dorderio.core.util.CoroutineScopeHolder
import com.dorderio.core.util.ErrorReporter
import com.dorderio.core.util.runOnUi
import org.json.JSONObject
import java.io.File
import java.util.UUID
import java.util.concurrent.CancellationException

class AddPhotoToCanvas(
    private val photo: Media,
    private val canvasSize: Size,
    private val scaleFactor: Float,
    private val activity: DesignEditorActivity,
    private val flow: MediaPickingFlow?
) {
    suspend operator fun CoroutineScopeHolder<DesignEditorActivity>.invoke() {
        // Each call gets a fresh random id, so the id removed on failure can only be this call's
        // entry.
        val uploadId = "BASE64_" + UUID.randomUUID()
        val photo = photo
        val canvasSize = canvasSize
        val scale = scaleFactor

        try {
            // A zero side becomes 200, so a 0 by 150 photo is sized as 200 by 150; this writes
            // into the passed Media itself.
            if (photo.size.width == 0f)
                photo.size.width = 200f
            if (photo.size.height == 0f)
                photo.size.height = 200f

            // If reference yields no activity, nothing is added and nothing is reported.
            val activity = reference.get() ?: return
            val (size, position) = activity.getSizeAndPosition(photo.size, canvasSize, scale)

            ErrorReporter.debug("media.thumbUrl: ${photo.thumbUrl}")

            if (!photo.isUploadable) {
                ErrorReporter.info("Editor: addPhotoToCanvas, !isUploadable")

                val image = JSONObject().put("url", photo.thumbUrl)
                    .apply { if (this@AddPhotoToCanvas.activity.preloadEnabled) put("preload", photo.thumbUrl) }
                addImage(photo, size, position, this@AddPhotoToCanvas.activity, uploadId, flow, image)
            } else {
                val currentActivity = reference.get() ?: return
                // An SVG goes as it is: a vector needs no resizing.
                val photoFile = if (photo.confirmedExtension == "svg") photo.fileUrl?.let(::File) else EditorUploader.resizedFile(
                    currentActivity,
                    photo,
                    EditorUploader.PhotoResizingLogic.Base64Thumb,
                    cacheFileNamePrefix = "transient${photo.key}"
                )
                // A null file, or one that doesn't exist on disk, leads to the thumbnail fallback
                // instead of a base64 upload.
                if (photoFile?.exists() == true) {
                    // The id is registered before encoding so the failure path can remove it.
                    // trackUploadId runs even when reference yields nothing.
                    reference.get()?.base64UploadIds?.add(uploadId).also { runOnUi { trackUploadId() } }

                    val base64 = photoFile.readBase64()
                    ErrorReporter.info("Editor: addPhotoToCanvas, base64")

                    val image = JSONObject().put("base_64", base64).apply { if (photo.confirmedExtension == "svg") put("extension", "svg") }
                    addImage(photo, size, position, this@AddPhotoToCanvas.activity, uploadId, flow, image)
                } else {
                    runOnUi { addThumbnailFallback() }
                }
            }
        } catch (e: CancellationException) {
            // Rethrown so a cancelled coroutine stops rather than being reported as a failed add.
            throw e
        } catch (t: Throwable) {
            ErrorReporter.report(Exception("add image failed", t))
            // This is true only when this call's id was still registered, meaning the failure came
            // after registration.
            val wasUploading = reference.get()?.base64UploadIds?.remove(uploadId) == true

            runOnUi { reportAddImageFailure(wasUploading, t) }
        }
    }

    companion object {
        /**
         * Moves to the UI thread and passes every argument unchanged to addImageAsync.
         */
        suspend fun CoroutineScopeHolder<DesignEditorActivity>.addImage(
            photo: Media,
            size: JSONObject,
            position: JSONObject,
            activity: DesignEditorActivity,
            uploadId: String,
            flow: MediaPickingFlow?,
            image: JSONObject) = runOnUi { addImageAsync(photo, size, position, activity, uploadId, flow, image) }
    }
}
