/*
 * Exposes BottomTab.isActive as a no-argument function, so the check runs only when a caller
 * invokes it.
 */
package com.dorderio.app;

import kotlin.jvm.functions.Function0;

public final class BottomTabActiveAction implements Function0 {
    public BottomTabActiveAction() {
    }

    @Override
    public final Object invoke() {
        return BottomTab.isActive();
    }

    public BottomTabActiveAction(int i) {
    }
}
