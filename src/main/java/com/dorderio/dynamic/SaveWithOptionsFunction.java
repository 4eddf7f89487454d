/*
 * Adapts a Kotlin two-argument function to showSaveToDownloadsPrompt, adding the share mode
 * captured at construction.
 */
package com.dorderio.dynamic;

import kotlin.jvm.functions.Function2;

public final class SaveWithOptionsFunction implements Function2 {
    /**
     * Fixed once per instance and passed as the first argument on every call.
     */
    public final boolean $shareMode;

    public SaveWithOptionsFunction(boolean shareMode) {
        this.$shareMode = shareMode;
    }

    @Override
    public final Object invoke(Object obj, Object value) {
        return PspdfCoordinator$saveWithOptions$1$1$1.showSaveToDownloadsPrompt(this.$shareMode, (PspdfCoordinator) obj, (Boolean) value);
    }
}
