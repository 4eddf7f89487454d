/*
 * Adapts a Kotlin two-argument function to VideoEditorActivity.onToggle, casting the arguments to
 * VideoEditorActivity and Boolean.
 */
package com.dorderio.dynamic;

import kotlin.jvm.functions.Function2;

public final class VideoEditorToggleFunction implements Function2 {
    public VideoEditorToggleFunction() {
    }

    @Override
    public final Object invoke(Object obj, Object value) {
        return VideoEditorActivity.onToggle((VideoEditorActivity) obj, (Boolean) value);
    }

    public VideoEditorToggleFunction(int i) {
    }
}
