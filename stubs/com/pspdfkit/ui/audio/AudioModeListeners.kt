/* Stand-in for the PDF SDK's public API (the SDK can't be had here): listeners of the audio playback and recording modes. */
package com.pspdfkit.ui.audio

interface AudioModeListeners {
    fun addAudioPlaybackModeChangeListener(listener: AudioPlaybackModeChangeListener)
    fun removeAudioPlaybackModeChangeListener(listener: AudioPlaybackModeChangeListener)
    fun addAudioRecordingModeChangeListener(listener: AudioRecordingModeChangeListener)
    fun removeAudioRecordingModeChangeListener(listener: AudioRecordingModeChangeListener)

    interface AudioPlaybackModeChangeListener {
        fun onEnterAudioPlaybackMode(controller: AudioPlaybackController)
        fun onChangeAudioPlaybackMode(controller: AudioPlaybackController)
        fun onExitAudioPlaybackMode(controller: AudioPlaybackController)
    }

    interface AudioRecordingModeChangeListener {
        fun onEnterAudioRecordingMode(controller: AudioRecordingController)
        fun onChangeAudioRecordingMode(controller: AudioRecordingController)
        fun onExitAudioRecordingMode(controller: AudioRecordingController)
    }
}
