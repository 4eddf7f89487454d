package com.dorderio.multiplatform.feature.core.component;

import ed.ViewProvider;

import kotlin.Unit;

public final class UnitActionG implements ViewProvider {
    public UnitActionG() {
    }

    @Override
    public final Object invoke() {
        // Does nothing but return Unit. It is stateless and safe to share between callers.
        return Unit.INSTANCE;
    }

    public UnitActionG(int i) {
    }
}
