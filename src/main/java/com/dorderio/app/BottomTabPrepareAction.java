package com.dorderio.app;

import ed.a_2;

public final class BottomTabPrepareAction implements a_2 {
    public BottomTabPrepareAction() {
    }

    @Override
    public final Object invoke() {
        return BottomTab.prepare();
    }

    public BottomTabPrepareAction(int i) {
    }
}
