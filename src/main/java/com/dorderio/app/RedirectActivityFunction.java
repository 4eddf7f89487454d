/*
 * Casts its argument to an Activity and passes it to RedirectActivity.handleActivity, returning
 * whatever that call produces.
 */
package com.dorderio.app;

import android.app.Activity;

import kotlin.jvm.functions.Function1;

public final class RedirectActivityFunction implements Function1 {
    public RedirectActivityFunction() {
    }

    @Override
    public final Object invoke(Object activity) {
        return RedirectActivity.handleActivity((Activity) activity);
    }

    public RedirectActivityFunction(int i) {
    }
}
