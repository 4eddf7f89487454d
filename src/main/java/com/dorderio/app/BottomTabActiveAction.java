package com.dorderio.app;

import ed.a_2;

public final class BottomTabActiveAction implements a_2 {
    public BottomTabActiveAction() {
    }

    @Override
    public final Object invoke() {
        return BottomTab.isActive();
    }

    public BottomTabActiveAction(int i) {
    }
}
