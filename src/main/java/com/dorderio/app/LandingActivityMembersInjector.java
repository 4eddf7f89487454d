package com.dorderio.app;

import k9.a_2;

@i9.e_2(a_2.class)
@w9.a_2(topLevelClass = LandingActivity.class)
@y9.e_2
public interface LandingActivityMembersInjector {
    void injectLandingActivity(LandingActivity landingActivity);
}
