/*
 * Adapts a Kotlin one-argument function to VideoEditorActivity.onDialogOk and returns that call's
 * result.
 */
package com.dorderio.dynamic;

import android.content.DialogInterface;

import kotlin.jvm.functions.Function1;

public final class DialogOkFunction implements Function1 {
    public DialogOkFunction() {
    }

    @Override
    public final Object invoke(Object obj) {
        // An argument that is not a DialogInterface makes the cast throw ClassCastException.
        return VideoEditorActivity.onDialogOk((DialogInterface) obj);
    }

    public DialogOkFunction(int i) {
    }
}
