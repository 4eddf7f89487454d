package com.dorderio.multiplatform.feature.core.component;

import kotlin.jvm.functions.Function0;

import kotlin.Unit;

/**
 * Wraps a no-argument function so that invoking this one calls the wrapped function and then
 * returns Unit.
 */
public final class DelegatingAction implements Function0 {
    public final Function0 delegate;

    public DelegatingAction(Function0 viewProvider) {
        this.delegate = viewProvider;
    }

    @Override
    public final Object invoke() {
        // The delegate's result is dropped, so callers always receive Unit.INSTANCE.
        this.delegate.invoke();
        return Unit.INSTANCE;
    }
}
