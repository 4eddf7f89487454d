/*
 * Exposes BottomTab.isSupported as a no-argument function, deferring the check until a caller
 * invokes it.
 */
package com.dorderio.app;

import kotlin.jvm.functions.Function0;

public final class BottomTabSupportedAction implements Function0 {
    public BottomTabSupportedAction() {
    }

    @Override
    public final Object invoke() {
        return BottomTab.isSupported();
    }

    public BottomTabSupportedAction(int i) {
    }
}
