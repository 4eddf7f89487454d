/*
 * Holds one RedirectActivity and calls its finish method when invoked, returning Unit for
 * no-result callers.
 */
package com.dorderio.app;

import kotlin.jvm.functions.Function0;

public final class RedirectFinishActionTwo implements Function0 {
    public final RedirectActivity activity;

    public RedirectFinishActionTwo(RedirectActivity activity) {
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        activity.finish();
        return kotlin.Unit.INSTANCE;
    }
}
