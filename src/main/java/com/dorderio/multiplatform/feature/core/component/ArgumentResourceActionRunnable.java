package com.dorderio.multiplatform.feature.core.component;

import kotlin.jvm.functions.Function0;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ArgumentResourceActionRunnable implements Function0 {
    public final Function1 action;
    public final Object argument;

    public ArgumentResourceActionRunnable(Function1 action, Object argument) {
        this.action = action;
        this.argument = argument;
    }

    @Override
    public final Object invoke() {
        // The argument is bound once at construction and reused on every call. Unit is
        // returned regardless of the action's result.
        this.action.invoke(this.argument);
        return Unit.INSTANCE;
    }
}
