/*
 * Activity-level entry point for injecting a LandingActivity's members; Hilt_LandingActivity casts
 * its generated component to this type to call it.
 */
package com.dorderio.app;

import dagger.hilt.android.components.ActivityComponent;

@dagger.hilt.InstallIn(ActivityComponent.class)
@dagger.hilt.codegen.OriginatingElement(topLevelClass = LandingActivity.class)
@dagger.hilt.internal.GeneratedEntryPoint
public interface LandingActivityMembersInjector {
    void injectLandingActivity(LandingActivity landingActivity);
}
