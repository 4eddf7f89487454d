/*
 * Calls BottomTab.load each time it is invoked and hands back whatever that call returns.
 */
package com.dorderio.app;

import kotlin.jvm.functions.Function0;

public final class BottomTabLoadAction implements Function0 {
    public BottomTabLoadAction() {
    }

    @Override
    public final Object invoke() {
        return BottomTab.load();
    }

    public BottomTabLoadAction(int i) {
    }
}
