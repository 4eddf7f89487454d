/*
 * Exposes BottomTab.isAvailable as a no-argument function, deferring the check until a caller
 * invokes it.
 */
package com.dorderio.app;

import kotlin.jvm.functions.Function0;

public final class BottomTabAvailableAction implements Function0 {
    public BottomTabAvailableAction() {
    }

    @Override
    public final Object invoke() {
        return BottomTab.isAvailable();
    }

    public BottomTabAvailableAction(int i) {
    }
}
