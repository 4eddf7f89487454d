/*
 * Base for LandingActivity that runs member injection once the activity's context is available.
 * The constructor registers a listener whose callback calls inject. The injected flag turns later
 * calls into no-ops, and the cast means the instance must be a LandingActivity.
 */
package com.dorderio.app;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import com.dorderio.core.activity.TourActivity;

public abstract class Hilt_LandingActivity extends TourActivity {
  public boolean injected = false;

  public Hilt_LandingActivity() {
    super();
    registerContextListener();
  }

  private void registerContextListener() {
    addOnContextAvailableListener(new OnContextAvailableListener() {
          @Override
          public void onContextAvailable(Context context) {
            inject();
          }
        });
  }

  @Override
  public void inject() {
    if (!injected) {
      injected = true;
      ((LandingActivityMembersInjector) generatedComponent())
              .injectLandingActivity((LandingActivity) this);
    }
  }
}
