/*
 * Holds one PdfRedirectActivity and calls its proceed method when invoked, so that step waits for
 * a caller; returns Unit.
 */
package com.dorderio.app;

import kotlin.jvm.functions.Function0;

public final class PdfRedirectProceedAction implements Function0 {
    public final PdfRedirectActivity activity;

    public PdfRedirectProceedAction(PdfRedirectActivity activity) {
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        activity.proceed();
        return kotlin.Unit.INSTANCE;
    }
}
