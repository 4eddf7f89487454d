package com.dorderio.app;

import ed.a_2;

public final class LandingActivityStartAction implements a_2 {
    public LandingActivityStartAction() {
    }

    @Override
    public final Object invoke() {
        return LandingActivity.startAction();
    }

    public LandingActivityStartAction(int i) {
    }
}
