package com.dorderio.app;

import ed.a_2;

public final class BottomTabAvailableAction implements a_2 {
    public BottomTabAvailableAction() {
    }

    @Override
    public final Object invoke() {
        return BottomTab.isAvailable();
    }

    public BottomTabAvailableAction(int i) {
    }
}
