package com.dorderio.app;

import ed.a_2;

public final class DorderioGetAction implements a_2 {
    public DorderioGetAction() {
    }

    @Override
    public final Object invoke() {
        return Dorderio.get();
    }

    public DorderioGetAction(int i) {
    }
}
