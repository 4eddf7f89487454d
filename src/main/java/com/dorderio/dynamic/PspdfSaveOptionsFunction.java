/*
 * Adapts a Kotlin one-argument function to PspdfCoordinator.applySaveOptions by casting its
 * argument to DocumentSaveOptions and returning that call's result.
 */
package com.dorderio.dynamic;

import com.pspdfkit.document.DocumentSaveOptions;

import kotlin.jvm.functions.Function1;

public final class PspdfSaveOptionsFunction implements Function1 {
    public PspdfSaveOptionsFunction() {
    }

    @Override
    public final Object invoke(Object obj) {
        return PspdfCoordinator.applySaveOptions((DocumentSaveOptions) obj);
    }

    public PspdfSaveOptionsFunction(int i) {
    }
}
