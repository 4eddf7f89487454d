package com.dorderio.app;

import ed.a_2;

public final class BottomTabShownAction implements a_2 {
    public BottomTabShownAction() {
    }

    @Override
    public final Object invoke() {
        return BottomTab.isShown();
    }

    public BottomTabShownAction(int i) {
    }
}
