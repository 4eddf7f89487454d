package com.dorderio.app;

import ed.a_2;

public final class BottomTabTabsAction implements a_2 {
    public BottomTabTabsAction() {
    }

    @Override
    public final Object invoke() {
        return BottomTab.tabs();
    }

    public BottomTabTabsAction(int i) {
    }
}
