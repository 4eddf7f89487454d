/*
 * Calls LandingActivity.startAction on each invoke and returns its result, so the action is
 * produced only when asked for.
 */
package com.dorderio.app;

import kotlin.jvm.functions.Function0;

public final class LandingActivityStartAction implements Function0 {
    public LandingActivityStartAction() {
    }

    @Override
    public final Object invoke() {
        return LandingActivity.startAction();
    }

    public LandingActivityStartAction(int i) {
    }
}
