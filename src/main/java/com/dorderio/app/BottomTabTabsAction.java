/*
 * Calls BottomTab.tabs each time it is invoked and hands back whatever that call returns.
 */
package com.dorderio.app;

import kotlin.jvm.functions.Function0;

public final class BottomTabTabsAction implements Function0 {
    public BottomTabTabsAction() {
    }

    @Override
    public final Object invoke() {
        return BottomTab.tabs();
    }

    public BottomTabTabsAction(int i) {
    }
}
