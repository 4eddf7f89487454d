package com.dorderio.dynamic;

import com.arthenica.ffmpegkit.m_2;
import com.arthenica.ffmpegkit.n;

/**
 * Forwards every session given to a() unchanged to FfmpegTools$init$1.onSession.
 */
public final class FfmpegSessionCallback implements n {
    public FfmpegSessionCallback() {
    }

    @Override
    public final void a(m_2 session) {
        FfmpegTools$init$1.onSession(session);
    }

    public FfmpegSessionCallback(int i) {
    }
}
