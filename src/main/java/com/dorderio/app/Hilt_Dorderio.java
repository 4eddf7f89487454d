/*
 * Base Application that builds the app's dependency component and injects the Dorderio application
 * into it once. The component manager gets a supplier that builds DorderioAppComponent, with an
 * ApplicationContextModule bound to this application, when the component is first requested, and
 * generatedComponent reads it through that manager. onCreate calls injectIfNeeded, which casts
 * this to Dorderio, so the running application must be a Dorderio subclass.
 */
package com.dorderio.app;

import android.app.Application;

import androidx.annotation.CallSuper;

public abstract class Hilt_Dorderio extends Application implements dagger.hilt.internal.GeneratedComponentManagerHolder {
  public boolean injected = false;

  public final dagger.hilt.android.internal.managers.ApplicationComponentManager componentManager = new dagger.hilt.android.internal.managers.ApplicationComponentManager(
      new dagger.hilt.android.internal.managers.ComponentSupplier() {
        @Override
        public Object get() {
          DorderioAppComponent.Builder builder = DorderioAppComponent.builder();
          builder.contextModule = new dagger.hilt.android.internal.modules.ApplicationContextModule(Hilt_Dorderio.this);
          return builder.build();
        }
      });

  @Override
  public final Object generatedComponent() {
    return componentManager.generatedComponent();
  }

  @Override
  public dagger.hilt.internal.GeneratedComponentManager componentManager() {
    return componentManager;
  }

  public final dagger.hilt.android.internal.managers.ApplicationComponentManager getComponentManager() {
    return componentManager;
  }

  public void injectIfNeeded() {
    if (!injected) {
      // The flag is set before injection runs, so a nested call made while fields are being
      // injected returns at once and does not inject a second time.
      injected = true;
      ((DorderioInjector) componentManager.generatedComponent()).injectDorderio((Dorderio) this);
    }
  }
  @CallSuper
  @Override
  public void onCreate() {
    // Inject before the superclass runs its onCreate.
    injectIfNeeded();
    super.onCreate();
  }
}
