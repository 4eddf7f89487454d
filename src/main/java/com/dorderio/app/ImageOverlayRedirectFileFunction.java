package com.dorderio.app;

import java.io.File;

public final class ImageOverlayRedirectFileFunction implements ed.p_2 {
    public ImageOverlayRedirectFileFunction() {
    }

    @Override
    public final Object invoke(Object activity, Object file, Object value) {
        return ImageOverlayRedirectActivity.onFileResult((ImageOverlayRedirectActivity) activity, (File) file, (String) value);
    }

    public ImageOverlayRedirectFileFunction(int i) {
    }
}
