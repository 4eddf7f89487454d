/*
 * Exposes BottomTab.isUnlocked as a no-argument function, so the check runs again on every invoke
 * call.
 */
package com.dorderio.app;

import kotlin.jvm.functions.Function0;

public final class BottomTabUnlockedAction implements Function0 {
    public BottomTabUnlockedAction() {
    }

    @Override
    public final Object invoke() {
        return BottomTab.isUnlocked();
    }

    public BottomTabUnlockedAction(int i) {
    }
}
