package com.dorderio.app;

public final class LandingActivityBooleanCheckFunction implements ed.o_2 {
    public LandingActivityBooleanCheckFunction() {
    }

    @Override
    public final Object invoke(Object activity, Object flag) {
        return LandingActivity.onFlagChecked((LandingActivity) activity, (Boolean) flag);
    }

    public LandingActivityBooleanCheckFunction(int i) {
    }
}
