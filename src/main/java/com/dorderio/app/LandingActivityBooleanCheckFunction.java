/*
 * Casts its two arguments to a LandingActivity and a Boolean and passes them to
 * LandingActivity.onFlagChecked, returning its result.
 */
package com.dorderio.app;

public final class LandingActivityBooleanCheckFunction implements kotlin.jvm.functions.Function2 {
    public LandingActivityBooleanCheckFunction() {
    }

    @Override
    public final Object invoke(Object activity, Object flag) {
        return LandingActivity.onFlagChecked((LandingActivity) activity, (Boolean) flag);
    }

    public LandingActivityBooleanCheckFunction(int i) {
    }
}
