package com.dorderio.dynamic;

import ed.LoadCallback;

public final class PspdfCoordinatorBooleanFunction implements LoadCallback {
    public PspdfCoordinatorBooleanFunction() {
    }

    @Override
    public final Object invoke(Object obj, Object value) {
        // The coordinator comes first and the Boolean second. A null Boolean passes the cast
        // untouched.
        return PspdfCoordinator.handleBooleanResult((PspdfCoordinator) obj, (Boolean) value);
    }

    public PspdfCoordinatorBooleanFunction(int i) {
    }
}
