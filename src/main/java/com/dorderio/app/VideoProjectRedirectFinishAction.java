/*
 * Holds one VideoProjectRedirectActivity and calls its finish method when invoked, returning Unit
 * so it fits no-result callbacks.
 */
package com.dorderio.app;

import kotlin.jvm.functions.Function0;

public final class VideoProjectRedirectFinishAction implements Function0 {
    public final VideoProjectRedirectActivity activity;

    public VideoProjectRedirectFinishAction(VideoProjectRedirectActivity activity) {
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        activity.finish();
        return kotlin.Unit.INSTANCE;
    }
}
