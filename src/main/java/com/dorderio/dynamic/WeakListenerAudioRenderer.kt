/*
 * Extends ExoPlayer's MediaCodecAudioRenderer so that each processed output buffer's presentation
 * time is reported to a SampleListener, passed with true. The listener is held through a
 * WeakReference, so the renderer does not keep it alive; once it is collected, reports are
 * dropped.
 */
package com.dorderio.dynamic

import android.content.Context
import android.os.Handler
import com.dorderio.app.utilities.SampleListener
import com.google.android.exoplayer2.audio.AudioRendererEventListener
import com.google.android.exoplayer2.audio.AudioSink
import com.google.android.exoplayer2.audio.MediaCodecAudioRenderer
import com.google.android.exoplayer2.mediacodec.MediaCodecSelector
import java.lang.ref.WeakReference

class WeakListenerAudioRenderer(
    context: Context,
    mediaCodecSelector: MediaCodecSelector,
    enableDecoderFallback: Boolean,
    eventHandler: Handler?,
    eventListener: AudioRendererEventListener?,
    audioSink: AudioSink,
    val listener: WeakReference<SampleListener>
) : MediaCodecAudioRenderer(context, mediaCodecSelector, enableDecoderFallback, eventHandler, eventListener, audioSink) {
    /**
     * The superclass runs first; the reported time is then clamped, so a buffer at -2000 µs is
     * reported as 0.
     */
    override fun onProcessedOutputBuffer(presentationTimeUs: Long) {
        super.onProcessedOutputBuffer(presentationTimeUs)

        // Never report a negative position
        listener.get()?.onSample(Math.max(0L, presentationTimeUs), true)
    }
}
