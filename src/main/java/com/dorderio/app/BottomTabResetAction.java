package com.dorderio.app;

import ed.a_2;

public final class BottomTabResetAction implements a_2 {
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
