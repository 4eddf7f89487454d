package com.dorderio.multiplatform.feature.core.component;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class StringFunction implements Function1 {
    public StringFunction() {
    }

    @Override
    public final Object invoke(Object obj) {
        // The argument must be a String. ignoreInput returns nothing, so the result is Unit.
        InputFieldKt.ignoreInput((String) obj);
        return Unit.INSTANCE;
    }

    public StringFunction(int i) {
    }
}
