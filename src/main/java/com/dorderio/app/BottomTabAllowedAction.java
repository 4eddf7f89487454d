package com.dorderio.app;

import ed.a_2;

public final class BottomTabAllowedAction implements a_2 {
    public BottomTabAllowedAction() {
    }

    @Override
    public final Object invoke() {
        return BottomTab.isAllowed();
    }

    public BottomTabAllowedAction(int i) {
    }
}
