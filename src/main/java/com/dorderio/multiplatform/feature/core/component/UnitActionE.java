package com.dorderio.multiplatform.feature.core.component;

import ed.ViewProvider;

import kotlin.Unit;

public final class UnitActionE implements ViewProvider {
    public UnitActionE() {
    }

    @Override
    public final Object invoke() {
        // No side effect, so calling it any number of times is harmless.
        return Unit.INSTANCE;
    }

    public UnitActionE(int i) {
    }
}
