/*
 * Adapts a Kotlin two-argument function to PspdfCoordinator.handleBooleanResult. It casts the
 * arguments to PspdfCoordinator and Boolean and returns that call's result.
 */
package com.dorderio.dynamic;

import kotlin.jvm.functions.Function2;

public final class PspdfCoordinatorBooleanFunction implements Function2 {
    public PspdfCoordinatorBooleanFunction() {
    }

    @Override
    public final Object invoke(Object obj, Object value) {
        return PspdfCoordinator.handleBooleanResult((PspdfCoordinator) obj, (Boolean) value);
    }

    public PspdfCoordinatorBooleanFunction(int i) {
    }
}
