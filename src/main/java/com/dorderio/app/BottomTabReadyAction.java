package com.dorderio.app;

import ed.a_2;

public final class BottomTabReadyAction implements a_2 {
    public BottomTabReadyAction() {
    }

    @Override
    public final Object invoke() {
        return BottomTab.isReady();
    }

    public BottomTabReadyAction(int i) {
    }
}
