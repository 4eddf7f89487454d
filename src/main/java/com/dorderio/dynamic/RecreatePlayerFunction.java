/*
 * Adapts a Kotlin one-argument function to VideoEditorActivity.recreatePlayer, passing the
 * argument cast to VideoEditorActivity.
 */
package com.dorderio.dynamic;

import kotlin.jvm.functions.Function1;

public final class RecreatePlayerFunction implements Function1 {
    public RecreatePlayerFunction() {
    }

    @Override
    public final Object invoke(Object obj) {
        return VideoEditorActivity.recreatePlayer((VideoEditorActivity) obj);
    }

    public RecreatePlayerFunction(int i) {
    }
}
