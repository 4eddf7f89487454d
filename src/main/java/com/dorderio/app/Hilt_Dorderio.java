package com.dorderio.app;

import android.app.Application;

import androidx.annotation.CallSuper;

public abstract class Hilt_Dorderio extends Application implements y9.d_2 {
  public boolean injected = false;

  public final q9.d_2 componentManager = new q9.d_2(
      new q9.f_2() {
        @Override
        public Object get() {
          DorderioAppComponent.Builder builder = DorderioAppComponent.builder();
          builder.contextModule = new s9.c_2(Hilt_Dorderio.this);
          return builder.build();
        }
      });

  @Override
  public final Object D8() {
    return componentManager.D8();
  }

  @Override
  public y9.c_2 F4() {
    return componentManager;
  }

  public final q9.d_2 getComponentManager() {
    return componentManager;
  }

  public void injectIfNeeded() {
    if (!injected) {
      injected = true;
      ((DorderioInjector) componentManager.D8()).injectDorderio((Dorderio) this);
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
