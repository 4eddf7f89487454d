/*
 * Exposes BottomTab.isDefault as a no-argument function, so the check runs again on every invoke
 * call.
 */
package com.dorderio.app;

import kotlin.jvm.functions.Function0;

public final class BottomTabDefaultAction implements Function0 {
    public BottomTabDefaultAction() {
    }

    @Override
    public final Object invoke() {
        return BottomTab.isDefault();
    }

    public BottomTabDefaultAction(int i) {
    }
}
