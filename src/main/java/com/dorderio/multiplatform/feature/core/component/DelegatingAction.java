package com.dorderio.multiplatform.feature.core.component;

import ed.ViewProvider;

import kotlin.Unit;

public final class DelegatingAction implements ViewProvider {
    public final ViewProvider delegate;

    public DelegatingAction(ViewProvider viewProvider) {
        this.delegate = viewProvider;
    }

    @Override
    public final Object invoke() {
        // The delegate runs for its effect only. Its result is discarded in favour of Unit.
        this.delegate.invoke();
        return Unit.INSTANCE;
    }
}
