package com.dorderio.dynamic;

import ed.LoadCallback;

public final class VideoEditorBooleanFunction implements LoadCallback {
    public VideoEditorBooleanFunction() {
    }

    @Override
    public final Object invoke(Object obj, Object value) {
        // The order is activity first, Boolean second. Swapping them fails both casts.
        return VideoEditorActivity.onBooleanResult((VideoEditorActivity) obj, (Boolean) value);
    }

    public VideoEditorBooleanFunction(int i) {
    }
}
