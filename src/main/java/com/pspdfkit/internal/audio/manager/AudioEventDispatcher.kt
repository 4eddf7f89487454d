/*
 * Declares how audio mode changes reach listeners: for both playback and recording, one call each
 * for entering, changing and exiting the mode, passing that mode's controller.
 */
package com.pspdfkit.internal.audio.manager

import androidx.annotation.UiThread
import com.pspdfkit.ui.audio.AudioModeListeners
import com.pspdfkit.ui.audio.AudioPlaybackController
import com.pspdfkit.ui.audio.AudioRecordingController

internal interface AudioEventDispatcher : AudioModeListeners {
    /**
     * Every notify method is marked for the UI thread, so callers must dispatch from it.
     */
    @UiThread
    fun notifyAudioPlaybackModeEntered(controller: AudioPlaybackController)

    @UiThread
    fun notifyAudioPlaybackModeChanged(controller: AudioPlaybackController)

    @UiThread
    fun notifyAudioPlaybackModeExited(controller: AudioPlaybackController)

    @UiThread
    fun notifyAudioRecordingModeEntered(controller: AudioRecordingController)

    @UiThread
    fun notifyAudioRecordingModeChanged(controller: AudioRecordingController)

    @UiThread
    fun notifyAudioRecordingModeExited(controller: AudioRecordingController)
}
