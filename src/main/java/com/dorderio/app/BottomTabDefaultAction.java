package com.dorderio.app;

import ed.a_2;

public final class BottomTabDefaultAction implements a_2 {
    public BottomTabDefaultAction() {
    }

    @Override
    public final Object invoke() {
        return BottomTab.isDefault();
    }

    public BottomTabDefaultAction(int i) {
    }
}
