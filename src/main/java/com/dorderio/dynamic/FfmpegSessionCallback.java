/*
 * Lets FFmpegKit report a finished session through its FFmpegSessionCompleteCallback interface
 * while holding no state of its own.
 */
package com.dorderio.dynamic;

import com.arthenica.ffmpegkit.FFmpegSession;
import com.arthenica.ffmpegkit.FFmpegSessionCompleteCallback;

/**
 * Forwards every session given to apply() unchanged to FfmpegTools.onSession.
 */
public final class FfmpegSessionCallback implements FFmpegSessionCompleteCallback {
    public FfmpegSessionCallback() {
    }

    @Override
    public final void apply(FFmpegSession session) {
        FfmpegTools.onSession(session);
    }

    /**
     * The int argument is ignored, so this builds the same object as the no-argument constructor.
     */
    public FfmpegSessionCallback(int i) {
    }
}
