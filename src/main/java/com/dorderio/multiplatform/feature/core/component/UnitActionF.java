/*
 * No-argument Kotlin function that does nothing and returns Unit.INSTANCE on each call. Its int
 * constructor argument is unused.
 */
package com.dorderio.multiplatform.feature.core.component;

import kotlin.jvm.functions.Function0;

import kotlin.Unit;

public final class UnitActionF implements Function0 {
    public UnitActionF() {
    }

    @Override
    public final Object invoke() {
        return Unit.INSTANCE;
    }

    public UnitActionF(int i) {
    }
}
