/*
 * Casts its two arguments to a message String and a Throwable and passes them to
 * Dorderio.reportError, returning its result.
 */
package com.dorderio.app;

public final class DorderioErrorFunction implements kotlin.jvm.functions.Function2 {
    public DorderioErrorFunction() {
    }

    @Override
    public final Object invoke(Object message, Object error) {
        return Dorderio.reportError((String) message, (Throwable) error);
    }

    public DorderioErrorFunction(int i) {
    }
}
