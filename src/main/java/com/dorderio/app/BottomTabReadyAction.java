/*
 * Exposes BottomTab.isReady as a no-argument function, so the check runs only when invoked.
 */
package com.dorderio.app;

import kotlin.jvm.functions.Function0;

public final class BottomTabReadyAction implements Function0 {
    public BottomTabReadyAction() {
    }

    @Override
    public final Object invoke() {
        return BottomTab.isReady();
    }

    public BottomTabReadyAction(int i) {
    }
}
