/* Stand-in for the PDF SDK's public API (the SDK can't be had here): the controller of a sound annotation's playback. */
package com.pspdfkit.ui.audio

import com.pspdfkit.annotations.SoundAnnotation

interface AudioPlaybackController {
    val soundAnnotation: SoundAnnotation?
}
