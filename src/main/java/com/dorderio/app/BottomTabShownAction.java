/*
 * Exposes BottomTab.isShown as a no-argument function, so the check runs only when invoked.
 */
package com.dorderio.app;

import kotlin.jvm.functions.Function0;

public final class BottomTabShownAction implements Function0 {
    public BottomTabShownAction() {
    }

    @Override
    public final Object invoke() {
        return BottomTab.isShown();
    }

    public BottomTabShownAction(int i) {
    }
}
