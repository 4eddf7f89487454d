/*
 * Adapts a Kotlin one-argument function to VideoEditorActivity.onDialogAction and returns that
 * call's result.
 */
package com.dorderio.dynamic;

import android.content.DialogInterface;

import kotlin.jvm.functions.Function1;

public final class DialogActionFunction implements Function1 {
    public DialogActionFunction() {
    }

    @Override
    public final Object invoke(Object obj) {
        // An argument that is not a DialogInterface makes the cast throw ClassCastException.
        return VideoEditorActivity.onDialogAction((DialogInterface) obj);
    }

    public DialogActionFunction(int i) {
    }
}
