/*
 * Binds one ArtStyle to a one-argument action, turning it into a no-argument function that can be
 * called repeatedly with the same argument.
 */
package com.dorderio.multiplatform.feature.core.component;

import kotlin.jvm.functions.Function0;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import model.ArtStyle;

public final class ArgumentActionRunnable implements Function0 {
    public final Function1 action;
    public final ArtStyle argument;

    public ArgumentActionRunnable(Function1 action, ArtStyle argument) {
        this.action = action;
        this.argument = argument;
    }

    @Override
    public final Object invoke() {
        // The action's own result is discarded, and Unit is always returned.
        this.action.invoke(this.argument);
        return Unit.INSTANCE;
    }
}
