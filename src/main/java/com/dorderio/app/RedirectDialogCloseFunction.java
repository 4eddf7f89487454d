/*
 * Casts its argument to a DialogInterface and passes it to RedirectActivity.onDialogClosed,
 * returning that call's result to the caller.
 */
package com.dorderio.app;

import android.content.DialogInterface;

import kotlin.jvm.functions.Function1;

public final class RedirectDialogCloseFunction implements Function1 {
    public RedirectDialogCloseFunction() {
    }

    @Override
    public final Object invoke(Object dialog) {
        return RedirectActivity.onDialogClosed((DialogInterface) dialog);
    }

    public RedirectDialogCloseFunction(int i) {
    }
}
