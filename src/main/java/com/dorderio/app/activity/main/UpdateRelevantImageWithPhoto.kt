/*
 * Turns a picked photo into a base64 thumbnail and hands it, wrapped in a JSON body, to the editor
 * activity. The activity is reached through a reference that may already be cleared, and each UI
 * step runs on the main thread. The upload id is added to the activity's base64UploadIds before
 * the body is built. On failure, the error is reported, the id is removed if present, and an error
 * is shown.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.activity.MediaPickingFlow
import com.dorderio.app.model.Media
import com.dorderio.app.network.EditorUploader
import com.dorderio.app.utilities.createPhotoJson
import com.dorderio.app.utilities.key
import com.dorderio.app.utilities.readBase64
import com.dorderio.core.util.CoroutineScopeHolder
import com.dorderio.core.util.ErrorReporter
import com.dorderio.core.util.runOnMain
import org.json.JSONObject
import java.util.concurrent.CancellationException

internal suspend fun CoroutineScopeHolder<DesignEditorActivity>.updateRelevantImageWithPhoto(
    photo: Media,
    base64UploadId: String,
    flow: MediaPickingFlow,
    justLicensed: Boolean
) {
    try {
        // If the activity is already gone, nothing is done.
        val activity = reference.get() ?: return
        val photoFile = EditorUploader.resizedFile(
            activity,
            photo,
            EditorUploader.PhotoResizingLogic.Base64Thumb,
            "transient${photo.key}"
        )
        if (photoFile != null && photoFile.exists()) {
            reference.get()?.base64UploadIds?.add(base64UploadId)

            runOnMain(this) {
                it.showLoading()
                it.updateRelevantImageStatus()
                it.setRelevantImages(it.getRelevantImages())
            }
        } else {
            // Without a thumbnail file, loading is hidden and the upload never starts.
            runOnMain(this) {
                it.hideLoading()
                it.updateRelevantImageStatus()
                it.setRelevantImages(it.getRelevantImages())
            }
            return
        }

        val base64Contents = photoFile!!.readBase64()
        // The transient file is deleted once its contents are in memory.
        photoFile.delete()

        // Background targets take base_64 at the top level; others nest it under source and set
        // keep_box_size.
        val body = if (flow == MediaPickingFlow.EDITOR_BACKGROUND || photo.willReplaceSvgId == "background") {
            createPhotoJson().put("base_64", base64Contents)
        } else {
            createPhotoJson().put("source", JSONObject().put("base_64", base64Contents))
                .put("keep_box_size", true)
        }

        runOnMain(this) {
            it.updateRelevantImage(photo, flow, justLicensed, base64UploadId, body)
        }
    } catch (e: CancellationException) {
        // Cancellation skips the error report and the error shown to the user.
        throw e
    } catch (t: Throwable) {
        ErrorReporter.report(Exception("update image with photo failed", t))
        val activity = reference.get()
        // We don't know whether the exception occurred before starting the upload or
        // while the upload was in progress, so we need to be able to recover for either.
        val didRemove = activity != null && activity.base64UploadIds?.remove(base64UploadId) == true
        runOnMain(this) {
            if (didRemove) {
                it.hideLoading()
                it.updateRelevantImageStatus()
            }
            it.showError(t)
        }
    }
}
