/*
 * Casts its argument to a DialogInterface and passes it to RedirectActivity.onDialogDismissed,
 * returning that call's result to the caller.
 */
package com.dorderio.app;

import android.content.DialogInterface;

import kotlin.jvm.functions.Function1;

public final class RedirectDialogFunction implements Function1 {
    public RedirectDialogFunction() {
    }

    @Override
    public final Object invoke(Object dialog) {
        return RedirectActivity.onDialogDismissed((DialogInterface) dialog);
    }

    public RedirectDialogFunction(int i) {
    }
}
