/*
 * Casts its two arguments to a RedirectActivity and a Uri and passes them to
 * RedirectActivity.handleUri, returning its result.
 */
package com.dorderio.app;

import android.net.Uri;

public final class RedirectUriFunction implements kotlin.jvm.functions.Function2 {
    public RedirectUriFunction() {
    }

    @Override
    public final Object invoke(Object activity, Object uri) {
        return RedirectActivity.handleUri((RedirectActivity) activity, (Uri) uri);
    }

    public RedirectUriFunction(int i) {
    }
}
