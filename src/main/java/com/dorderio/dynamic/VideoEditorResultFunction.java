/*
 * Adapts a Kotlin one-argument function to VideoEditorActivity.buildResultDialog by casting its
 * argument to DialogBuilder and returning that call's result.
 */
package com.dorderio.dynamic;

import com.dorderio.core.util.DialogBuilder;

import kotlin.jvm.functions.Function1;

public final class VideoEditorResultFunction implements Function1 {
    public VideoEditorResultFunction() {
    }

    @Override
    public final Object invoke(Object obj) {
        return VideoEditorActivity.buildResultDialog((DialogBuilder) obj);
    }

    public VideoEditorResultFunction(int i) {
    }
}
