package com.dorderio.app;

import ed.a_2;

public final class BottomTabSupportedAction implements a_2 {
    public BottomTabSupportedAction() {
    }

    @Override
    public final Object invoke() {
        return BottomTab.isSupported();
    }

    public BottomTabSupportedAction(int i) {
    }
}
