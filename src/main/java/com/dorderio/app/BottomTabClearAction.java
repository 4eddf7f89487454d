package com.dorderio.app;

import ed.a_2;

public final class BottomTabClearAction implements a_2 {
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
