package com.dorderio.dynamic;

import ed.LoadCallback;

public final class VideoEditorToggleFunction implements LoadCallback {
    public VideoEditorToggleFunction() {
    }

    @Override
    public final Object invoke(Object obj, Object value) {
        // Same shape as the Boolean callbacks but routed to onToggle. The order is activity, then
        // Boolean.
        return VideoEditorActivity.onToggle((VideoEditorActivity) obj, (Boolean) value);
    }

    public VideoEditorToggleFunction(int i) {
    }
}
