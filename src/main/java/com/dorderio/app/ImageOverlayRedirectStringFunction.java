package com.dorderio.app;

public final class ImageOverlayRedirectStringFunction implements ed.o_2 {
    public ImageOverlayRedirectStringFunction() {
    }

    @Override
    public final Object invoke(Object activity, Object value) {
        return ImageOverlayRedirectActivity.onResult((ImageOverlayRedirectActivity) activity, (String) value);
    }

    public ImageOverlayRedirectStringFunction(int i) {
    }
}
