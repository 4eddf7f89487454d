/*
 * Runs BottomTab.clear when invoked and then returns Boolean.TRUE, whatever clear did, so callers
 * always get a result.
 */
package com.dorderio.app;

import kotlin.jvm.functions.Function0;

public final class BottomTabClearAction implements Function0 {
    public BottomTabClearAction() {
    }

    @Override
    public final Object invoke() {
        BottomTab.clear();
        return Boolean.TRUE;
    }

    public BottomTabClearAction(int i) {
    }
}
