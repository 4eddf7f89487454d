/*
 * Exposes BottomTab.isSelectable as a no-argument function, so the check runs again on every
 * invoke call.
 */
package com.dorderio.app;

import kotlin.jvm.functions.Function0;

public final class BottomTabSelectableAction implements Function0 {
    public BottomTabSelectableAction() {
    }

    @Override
    public final Object invoke() {
        return BottomTab.isSelectable();
    }

    public BottomTabSelectableAction(int i) {
    }
}
