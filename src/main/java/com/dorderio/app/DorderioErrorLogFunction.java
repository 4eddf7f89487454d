/*
 * Casts its two arguments to a message String and a Throwable and passes them to
 * Dorderio.logError, returning that call's result.
 */
package com.dorderio.app;

public final class DorderioErrorLogFunction implements kotlin.jvm.functions.Function2 {
    public DorderioErrorLogFunction() {
    }

    @Override
    public final Object invoke(Object message, Object error) {
        return Dorderio.logError((String) message, (Throwable) error);
    }

    public DorderioErrorLogFunction(int i) {
    }
}
