package com.dorderio.multiplatform.feature.core.component;

import ed.ViewProvider;

import kotlin.Unit;

public final class UnitActionQ implements ViewProvider {
    public UnitActionQ() {
    }

    @Override
    public final Object invoke() {
        // Returns Unit without any effect, so repeated invocation changes nothing.
        return Unit.INSTANCE;
    }

    public UnitActionQ(int i) {
    }
}
