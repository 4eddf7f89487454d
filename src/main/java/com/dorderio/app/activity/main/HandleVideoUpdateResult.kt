/*
 * Sends a video update's outcome to the editor: success hands the video on, while an error hides
 * loading and reports failure.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.activity.MediaPickingFlow
import com.dorderio.app.model.Media

internal fun handleVideoUpdateResult(error: Throwable?, activity: DesignEditorActivity, video: Media, flow: MediaPickingFlow?) {
    if (error == null) {
        // A null flow falls back to EDITOR_VIDEO.
        activity.onVideoPicked(video, flow ?: MediaPickingFlow.EDITOR_VIDEO)
    } else {
        activity.hideLoading()
        activity.onVideoFailed()
    }
}
