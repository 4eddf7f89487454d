package com.dorderio.app;

import ed.a_2;

public final class BottomTabSelectableAction implements a_2 {
    public BottomTabSelectableAction() {
    }

    @Override
    public final Object invoke() {
        return BottomTab.isSelectable();
    }

    public BottomTabSelectableAction(int i) {
    }
}
