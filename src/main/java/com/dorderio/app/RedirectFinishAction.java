/*
 * Holds one RedirectActivity and finishes it when invoked, returning Unit so it fits no-result
 * callbacks.
 */
package com.dorderio.app;

import kotlin.jvm.functions.Function0;

public final class RedirectFinishAction implements Function0 {
    public final RedirectActivity activity;

    public RedirectFinishAction(RedirectActivity activity) {
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        activity.finish();
        return kotlin.Unit.INSTANCE;
    }
}
