package com.dorderio.app;

import ed.a_2;

public final class BottomTabLoadAction implements a_2 {
    public BottomTabLoadAction() {
    }

    @Override
    public final Object invoke() {
        return BottomTab.load();
    }

    public BottomTabLoadAction(int i) {
    }
}
