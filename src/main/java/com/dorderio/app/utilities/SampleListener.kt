package com.dorderio.app.utilities

/**
 * Receives the presentation time of a media sample; [audio] tells whether the sample belongs to the audio track.
 */
fun interface SampleListener {
    fun onSample(presentationTimeUs: Long, audio: Boolean)
}
