/*
 * Calls BottomTab.prepare each time it is invoked and hands back whatever that call returns.
 */
package com.dorderio.app;

import kotlin.jvm.functions.Function0;

public final class BottomTabPrepareAction implements Function0 {
    public BottomTabPrepareAction() {
    }

    @Override
    public final Object invoke() {
        return BottomTab.prepare();
    }

    public BottomTabPrepareAction(int i) {
    }
}
