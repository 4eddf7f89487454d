/*
 * Exposes BottomTab.isVisible as a no-argument function, deferring the check until a caller
 * invokes it.
 */
package com.dorderio.app;

import kotlin.jvm.functions.Function0;

public final class BottomTabVisibleAction implements Function0 {
    public BottomTabVisibleAction() {
    }

    @Override
    public final Object invoke() {
        return BottomTab.isVisible();
    }

    public BottomTabVisibleAction(int i) {
    }
}
