package com.dorderio.app;

import ed.a_2;

public final class SignInDefaultAction implements a_2 {
    public SignInDefaultAction() {
    }

    @Override
    public final Object invoke() {
        return SignIn.DefaultImpls.defaultResult();
    }

    public SignInDefaultAction(int i) {
    }
}
