/*
 * Holds one FileConversionActivity and finishes it when invoked, returning Unit, so closing can be
 * handed around as a callback.
 */
package com.dorderio.app;

import kotlin.jvm.functions.Function0;

public final class FileConversionCloseAction implements Function0 {
    public final FileConversionActivity activity;

    public FileConversionCloseAction(FileConversionActivity activity) {
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        activity.finish();
        return kotlin.Unit.INSTANCE;
    }
}
