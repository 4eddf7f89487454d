/*
 * Always returns Boolean.FALSE, whatever the state, so it can stand in wherever a constant false
 * check is needed.
 */
package com.dorderio.app;

import kotlin.jvm.functions.Function0;

public final class FalseSupplier implements Function0 {
    public FalseSupplier() {
    }

    @Override
    public final Object invoke() {
        return Boolean.FALSE;
    }

    public FalseSupplier(int i) {
    }
}
