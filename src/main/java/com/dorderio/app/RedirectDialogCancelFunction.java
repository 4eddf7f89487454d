/*
 * Casts its argument to a DialogInterface and passes it to RedirectActivity.onDialogCancelled,
 * returning that call's result to the caller.
 */
package com.dorderio.app;

import android.content.DialogInterface;

import kotlin.jvm.functions.Function1;

public final class RedirectDialogCancelFunction implements Function1 {
    public RedirectDialogCancelFunction() {
    }

    @Override
    public final Object invoke(Object dialog) {
        return RedirectActivity.onDialogCancelled((DialogInterface) dialog);
    }

    public RedirectDialogCancelFunction(int i) {
    }
}
