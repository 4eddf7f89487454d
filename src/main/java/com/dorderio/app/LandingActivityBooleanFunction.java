/*
 * Casts its two arguments to a LandingActivity and a Boolean and passes them to
 * LandingActivity.onFlagChanged, returning its result.
 */
package com.dorderio.app;

public final class LandingActivityBooleanFunction implements kotlin.jvm.functions.Function2 {
    public LandingActivityBooleanFunction() {
    }

    @Override
    public final Object invoke(Object activity, Object flag) {
        return LandingActivity.onFlagChanged((LandingActivity) activity, (Boolean) flag);
    }

    public LandingActivityBooleanFunction(int i) {
    }
}
