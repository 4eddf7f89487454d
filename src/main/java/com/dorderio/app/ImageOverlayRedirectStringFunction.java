/*
 * Casts its two arguments to an ImageOverlayRedirectActivity and a String and passes them to the
 * static onResult, returning that call's result.
 */
package com.dorderio.app;

public final class ImageOverlayRedirectStringFunction implements kotlin.jvm.functions.Function2 {
    public ImageOverlayRedirectStringFunction() {
    }

    @Override
    public final Object invoke(Object activity, Object value) {
        return ImageOverlayRedirectActivity.onResult((ImageOverlayRedirectActivity) activity, (String) value);
    }

    public ImageOverlayRedirectStringFunction(int i) {
    }
}
