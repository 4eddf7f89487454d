package com.dorderio.app;

import ed.a_2;

public final class BottomTabEnabledAction implements a_2 {
    public BottomTabEnabledAction() {
    }

    @Override
    public final Object invoke() {
        return BottomTab.isEnabled();
    }

    public BottomTabEnabledAction(int i) {
    }
}
