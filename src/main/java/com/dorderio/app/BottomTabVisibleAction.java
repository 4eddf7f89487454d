package com.dorderio.app;

import ed.a_2;

public final class BottomTabVisibleAction implements a_2 {
    public BottomTabVisibleAction() {
    }

    @Override
    public final Object invoke() {
        return BottomTab.isVisible();
    }

    public BottomTabVisibleAction(int i) {
    }
}
