/*
 * Adapts a Kotlin one-argument function to VideoEditorActivity.onDialogCancel and returns that
 * call's result.
 */
package com.dorderio.dynamic;

import android.content.DialogInterface;

import kotlin.jvm.functions.Function1;

public final class DialogCancelFunction implements Function1 {
    public DialogCancelFunction() {
    }

    @Override
    public final Object invoke(Object obj) {
        // An argument that is not a DialogInterface makes the cast throw ClassCastException.
        return VideoEditorActivity.onDialogCancel((DialogInterface) obj);
    }

    public DialogCancelFunction(int i) {
    }
}
