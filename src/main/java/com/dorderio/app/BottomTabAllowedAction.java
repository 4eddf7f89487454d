/*
 * Exposes BottomTab.isAllowed as a no-argument function, so the check runs again on every invoke
 * call.
 */
package com.dorderio.app;

import kotlin.jvm.functions.Function0;

public final class BottomTabAllowedAction implements Function0 {
    public BottomTabAllowedAction() {
    }

    @Override
    public final Object invoke() {
        return BottomTab.isAllowed();
    }

    public BottomTabAllowedAction(int i) {
    }
}
