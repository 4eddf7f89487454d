package com.dorderio.multiplatform.feature.core.component;

import ed.ViewProvider;

import kotlin.Unit;

public final class ForwardingAction implements ViewProvider {
    public final ViewProvider delegate;

    public ForwardingAction(ViewProvider viewProvider) {
        this.delegate = viewProvider;
    }

    @Override
    public final Object invoke() {
        // Behaves like DelegatingAction: the delegate runs and its result is replaced with Unit.
        this.delegate.invoke();
        return Unit.INSTANCE;
    }
}
