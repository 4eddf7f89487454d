/*
 * Casts its two arguments to an ImageOverlayRedirectActivity and an OkHttp Call and passes them to
 * the activity's static onCallStarted, returning its result.
 */
package com.dorderio.app;

import okhttp3.Call;

public final class ImageOverlayRedirectCallFunction implements kotlin.jvm.functions.Function2 {
    public ImageOverlayRedirectCallFunction() {
    }

    @Override
    public final Object invoke(Object activity, Object call) {
        return ImageOverlayRedirectActivity.onCallStarted((ImageOverlayRedirectActivity) activity, (Call) call);
    }

    public ImageOverlayRedirectCallFunction(int i) {
    }
}
