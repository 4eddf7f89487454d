package com.dorderio.app;

import ed.a_2;

public final class FileConversionProceedAction implements a_2 {
    public final FileConversionActivity activity;

    public FileConversionProceedAction(FileConversionActivity activity) {
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        activity.proceed();
        return kotlin.c2_2.a;
    }
}
