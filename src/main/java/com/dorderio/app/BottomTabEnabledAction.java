/*
 * Exposes BottomTab.isEnabled as a no-argument function, deferring the check until a caller
 * invokes it.
 */
package com.dorderio.app;

import kotlin.jvm.functions.Function0;

public final class BottomTabEnabledAction implements Function0 {
    public BottomTabEnabledAction() {
    }

    @Override
    public final Object invoke() {
        return BottomTab.isEnabled();
    }

    public BottomTabEnabledAction(int i) {
    }
}
