/*
 * Casts its two arguments to a GifSegmentRedirectActivity and a String and passes them to the
 * static onResult, returning that call's result.
 */
package com.dorderio.app;

public final class GifSegmentRedirectStringFunction implements kotlin.jvm.functions.Function2 {
    public GifSegmentRedirectStringFunction() {
    }

    @Override
    public final Object invoke(Object activity, Object value) {
        return GifSegmentRedirectActivity.onResult((GifSegmentRedirectActivity) activity, (String) value);
    }

    public GifSegmentRedirectStringFunction(int i) {
    }
}
