/*
 * Casts its argument to a DialogInterface and passes it to LandingActivity.onDialogDismissed,
 * returning that call's result to the caller.
 */
package com.dorderio.app;

import android.content.DialogInterface;

import kotlin.jvm.functions.Function1;

public final class LandingDialogDismissFunction implements Function1 {
    public LandingDialogDismissFunction() {
    }

    @Override
    public final Object invoke(Object dialog) {
        return LandingActivity.onDialogDismissed((DialogInterface) dialog);
    }

    public LandingDialogDismissFunction(int i) {
    }
}
