/*
 * Adapts a Kotlin two-argument function to VideoEditorActivity.onBooleanResult. It casts the
 * arguments to VideoEditorActivity and Boolean and returns that call's result.
 */
package com.dorderio.dynamic;

import kotlin.jvm.functions.Function2;

public final class VideoEditorBooleanFunction implements Function2 {
    public VideoEditorBooleanFunction() {
    }

    @Override
    public final Object invoke(Object obj, Object value) {
        return VideoEditorActivity.onBooleanResult((VideoEditorActivity) obj, (Boolean) value);
    }

    public VideoEditorBooleanFunction(int i) {
    }
}
