/*
 * Adapts a Kotlin one-argument function to VideoEditorActivity.onDialogClose and returns that
 * call's result.
 */
package com.dorderio.dynamic;

import android.content.DialogInterface;

import kotlin.jvm.functions.Function1;

public final class DialogCloseFunction implements Function1 {
    public DialogCloseFunction() {
    }

    @Override
    public final Object invoke(Object obj) {
        // An argument that is not a DialogInterface makes the cast throw ClassCastException.
        return VideoEditorActivity.onDialogClose((DialogInterface) obj);
    }

    public DialogCloseFunction(int i) {
    }
}
