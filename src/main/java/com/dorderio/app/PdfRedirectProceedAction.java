package com.dorderio.app;

import ed.a_2;

public final class PdfRedirectProceedAction implements a_2 {
    public final PdfRedirectActivity activity;

    public PdfRedirectProceedAction(PdfRedirectActivity activity) {
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        activity.proceed();
        return kotlin.c2_2.a;
    }
}
