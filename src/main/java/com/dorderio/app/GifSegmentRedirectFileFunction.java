/*
 * Casts its three arguments to a GifSegmentRedirectActivity, a File and a String and passes them
 * in that order to GifSegmentRedirectActivity.onFileResult, returning its result.
 */
package com.dorderio.app;

import java.io.File;

public final class GifSegmentRedirectFileFunction implements kotlin.jvm.functions.Function3 {
    public GifSegmentRedirectFileFunction() {
    }

    @Override
    public final Object invoke(Object activity, Object file, Object value) {
        return GifSegmentRedirectActivity.onFileResult((GifSegmentRedirectActivity) activity, (File) file, (String) value);
    }

    public GifSegmentRedirectFileFunction(int i) {
    }
}
