/*
 * Casts its three arguments to an ImageOverlayRedirectActivity, a File and a String and passes
 * them in that order to ImageOverlayRedirectActivity.onFileResult, returning its result.
 */
package com.dorderio.app;

import java.io.File;

public final class ImageOverlayRedirectFileFunction implements kotlin.jvm.functions.Function3 {
    public ImageOverlayRedirectFileFunction() {
    }

    @Override
    public final Object invoke(Object activity, Object file, Object value) {
        return ImageOverlayRedirectActivity.onFileResult((ImageOverlayRedirectActivity) activity, (File) file, (String) value);
    }

    public ImageOverlayRedirectFileFunction(int i) {
    }
}
