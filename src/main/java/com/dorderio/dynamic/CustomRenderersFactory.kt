/*
 * Builds ExoPlayer's default renderers except audio, so a player made with this factory plays
 * video with no sound.
 */
package com.dorderio.dynamic

import android.content.Context
import android.os.Handler
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.Renderer
import com.google.android.exoplayer2.audio.AudioRendererEventListener
import com.google.android.exoplayer2.audio.AudioSink
import com.google.android.exoplayer2.mediacodec.MediaCodecSelector
import java.util.ArrayList

class CustomRenderersFactory(context: Context) : DefaultRenderersFactory(context) {
    /**
     * Adding nothing to out leaves the player with no audio renderer; every other renderer kind
     * comes unchanged from DefaultRenderersFactory.
     */
    override fun buildAudioRenderers(
        context: Context, extensionRendererMode: Int,
        mediaCodecSelector: MediaCodecSelector, enableDecoderFallback: Boolean,
        audioSink: AudioSink, eventHandler: Handler, eventListener: AudioRendererEventListener,
        out: ArrayList<Renderer>
    ) {
        // No audio
    }
}
