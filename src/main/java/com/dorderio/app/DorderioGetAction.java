/*
 * Calls Dorderio.get on each invoke, so the value is looked up only when a caller asks.
 */
package com.dorderio.app;

import kotlin.jvm.functions.Function0;

public final class DorderioGetAction implements Function0 {
    public DorderioGetAction() {
    }

    @Override
    public final Object invoke() {
        return Dorderio.get();
    }

    public DorderioGetAction(int i) {
    }
}
