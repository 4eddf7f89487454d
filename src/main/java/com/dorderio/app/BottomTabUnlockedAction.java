package com.dorderio.app;

import ed.a_2;

public final class BottomTabUnlockedAction implements a_2 {
    public BottomTabUnlockedAction() {
    }

    @Override
    public final Object invoke() {
        return BottomTab.isUnlocked();
    }

    public BottomTabUnlockedAction(int i) {
    }
}
