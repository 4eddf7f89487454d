package com.dorderio.app;

import ed.a_2;

public final class VideoProjectRedirectCloseAction implements a_2 {
    public final VideoProjectRedirectActivity activity;

    public VideoProjectRedirectCloseAction(VideoProjectRedirectActivity activity) {
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        activity.finish();
        return kotlin.c2_2.a;
    }
}
