/*
 * Holds one VideoProjectRedirectActivity and finishes it when invoked, returning Unit so closing
 * can be passed around as a callback.
 */
package com.dorderio.app;

import kotlin.jvm.functions.Function0;

public final class VideoProjectRedirectCloseAction implements Function0 {
    public final VideoProjectRedirectActivity activity;

    public VideoProjectRedirectCloseAction(VideoProjectRedirectActivity activity) {
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        activity.finish();
        return kotlin.Unit.INSTANCE;
    }
}
