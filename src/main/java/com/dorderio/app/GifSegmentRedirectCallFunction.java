/*
 * Casts its two arguments to a GifSegmentRedirectActivity and an OkHttp Call and passes them to
 * the activity's static onCallStarted, returning its result.
 */
package com.dorderio.app;

import okhttp3.Call;

public final class GifSegmentRedirectCallFunction implements kotlin.jvm.functions.Function2 {
    public GifSegmentRedirectCallFunction() {
    }

    @Override
    public final Object invoke(Object activity, Object call) {
        return GifSegmentRedirectActivity.onCallStarted((GifSegmentRedirectActivity) activity, (Call) call);
    }

    public GifSegmentRedirectCallFunction(int i) {
    }
}
