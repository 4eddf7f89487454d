/*
 * Adapts a Kotlin one-argument function to VideoEditorActivity.buildEventDialog by casting its
 * argument to DialogBuilder and returning that call's result.
 */
package com.dorderio.dynamic;

import com.dorderio.core.util.DialogBuilder;

import kotlin.jvm.functions.Function1;

public final class VideoEditorEventFunction implements Function1 {
    public VideoEditorEventFunction() {
    }

    @Override
    public final Object invoke(Object obj) {
        return VideoEditorActivity.buildEventDialog((DialogBuilder) obj);
    }

    public VideoEditorEventFunction(int i) {
    }
}
