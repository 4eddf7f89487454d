/*
 * Calls SignIn.DefaultImpls.defaultResult on every invoke and returns its result.
 */
package com.dorderio.app;

import kotlin.jvm.functions.Function0;

public final class SignInDefaultAction implements Function0 {
    public SignInDefaultAction() {
    }

    @Override
    public final Object invoke() {
        return SignIn.DefaultImpls.defaultResult();
    }

    public SignInDefaultAction(int i) {
    }
}
