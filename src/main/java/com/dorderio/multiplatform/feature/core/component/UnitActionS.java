package com.dorderio.multiplatform.feature.core.component;

import ed.ViewProvider;

import kotlin.Unit;

public final class UnitActionS implements ViewProvider {
    public UnitActionS() {
    }

    @Override
    public final Object invoke() {
        // Has no side effect. Every call simply returns Unit.
        return Unit.INSTANCE;
    }

    public UnitActionS(int i) {
    }
}
