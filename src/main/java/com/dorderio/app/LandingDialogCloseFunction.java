/*
 * Casts its argument to a DialogInterface and passes it to LandingActivity.onDialogClosed,
 * returning that call's result to the caller.
 */
package com.dorderio.app;

import android.content.DialogInterface;

import kotlin.jvm.functions.Function1;

public final class LandingDialogCloseFunction implements Function1 {
    public LandingDialogCloseFunction() {
    }

    @Override
    public final Object invoke(Object dialog) {
        return LandingActivity.onDialogClosed((DialogInterface) dialog);
    }

    public LandingDialogCloseFunction(int i) {
    }
}
