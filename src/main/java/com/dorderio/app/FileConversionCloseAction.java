package com.dorderio.app;

import ed.a_2;

public final class FileConversionCloseAction implements a_2 {
    public final FileConversionActivity activity;

    public FileConversionCloseAction(FileConversionActivity activity) {
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        activity.finish();
        return kotlin.c2_2.a;
    }
}
