/*
 * Runs BottomTab.reset when invoked and then returns Boolean.TRUE, whatever reset did, so callers
 * always get a result.
 */
package com.dorderio.app;

import kotlin.jvm.functions.Function0;

public final class BottomTabResetAction implements Function0 {
    public BottomTabResetAction() {
    }

    @Override
    public final Object invoke() {
        BottomTab.reset();
        return Boolean.TRUE;
    }

    public BottomTabResetAction(int i) {
    }
}
