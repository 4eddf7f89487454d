package com.dorderio.multiplatform.feature.core.component;

import kotlin.jvm.functions.Function1;

public final class StringFunction implements Function1 {
    public StringFunction() {
    }

    @Override
    public final Object invoke(Object obj) {
        // The argument must be a String. The result is whatever ignoreInput returns for it.
        return InputFieldKt.ignoreInput((String) obj);
    }

    public StringFunction(int i) {
    }
}
