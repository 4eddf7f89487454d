package com.dorderio.dynamic;

import ed.LoadCallback;

public final class OfferEditingOptionsFunction implements LoadCallback {
    public OfferEditingOptionsFunction() {
    }

    @Override
    public final Object invoke(Object obj, Object value) {
        // Passes the coordinator and Boolean to dismissIfNeeded. The coordinator must be the first
        // argument.
        return PspdfCoordinator$offerEditingOptions$1$1.dismissIfNeeded((PspdfCoordinator) obj, (Boolean) value);
    }

    public OfferEditingOptionsFunction(int i) {
    }
}
