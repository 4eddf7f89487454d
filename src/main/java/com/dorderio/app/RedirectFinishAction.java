package com.dorderio.app;

import ed.a_2;

public final class RedirectFinishAction implements a_2 {
    public final RedirectActivity activity;

    public RedirectFinishAction(RedirectActivity activity) {
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        activity.finish();
        return kotlin.c2_2.a;
    }
}
