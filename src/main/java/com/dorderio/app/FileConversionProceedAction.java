/*
 * Holds one FileConversionActivity and calls its proceed method when invoked, so that step waits
 * until a caller triggers it; returns Unit.
 */
package com.dorderio.app;

import kotlin.jvm.functions.Function0;

public final class FileConversionProceedAction implements Function0 {
    public final FileConversionActivity activity;

    public FileConversionProceedAction(FileConversionActivity activity) {
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        activity.proceed();
        return kotlin.Unit.INSTANCE;
    }
}
