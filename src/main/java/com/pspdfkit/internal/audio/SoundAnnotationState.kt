package com.pspdfkit.internal.audio

/**
 * State of playback or recording of a sound annotation.
 */
internal enum class SoundAnnotationState {

    /** Neither playing nor recording. */
    STOPPED,

    /** We are currently recording. */
    RECORDING,

    /** Recording is paused. */
    RECORDING_PAUSED,

    /** We're currently playing. */
    PLAYING,

    /** Playback is paused. */
    PLAYING_PAUSED
}
