/*
 * Adapts a Kotlin two-argument function to
 * PspdfCoordinator$offerEditingOptions$1$1.dismissIfNeeded. It casts the arguments to
 * PspdfCoordinator and Boolean and returns that call's result.
 */
package com.dorderio.dynamic;

import kotlin.jvm.functions.Function2;

public final class OfferEditingOptionsFunction implements Function2 {
    public OfferEditingOptionsFunction() {
    }

    @Override
    public final Object invoke(Object obj, Object value) {
        return PspdfCoordinator$offerEditingOptions$1$1.dismissIfNeeded((PspdfCoordinator) obj, (Boolean) value);
    }

    public OfferEditingOptionsFunction(int i) {
    }
}
