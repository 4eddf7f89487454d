package com.dorderio.app;

import ed.a_2;

public final class FalseSupplier implements a_2 {
    public FalseSupplier() {
    }

    @Override
    public final Object invoke() {
        return Boolean.FALSE;
    }

    public FalseSupplier(int i) {
    }
}
