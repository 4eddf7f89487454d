/*
 * Casts its argument to a DialogBuilder and passes it to
 * RedirectActivity$redirectGeneric$24.configureDialog, returning whatever that call produces.
 */
package com.dorderio.app;

import com.dorderio.core.util.DialogBuilder;

import kotlin.jvm.functions.Function1;

public final class RedirectGenericFunction implements Function1 {
    public RedirectGenericFunction() {
    }

    @Override
    public final Object invoke(Object builder) {
        return RedirectActivity$redirectGeneric$24.configureDialog((DialogBuilder) builder);
    }

    public RedirectGenericFunction(int i) {
    }
}
