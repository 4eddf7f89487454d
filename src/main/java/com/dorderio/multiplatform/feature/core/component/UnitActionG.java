/*
 * No-argument Kotlin function that does nothing and returns Unit.INSTANCE on each call. Its int
 * constructor argument is unused.
 */
package com.dorderio.multiplatform.feature.core.component;

import kotlin.jvm.functions.Function0;

import kotlin.Unit;

public final class UnitActionG implements Function0 {
    public UnitActionG() {
    }

    @Override
    public final Object invoke() {
        return Unit.INSTANCE;
    }

    public UnitActionG(int i) {
    }
}
