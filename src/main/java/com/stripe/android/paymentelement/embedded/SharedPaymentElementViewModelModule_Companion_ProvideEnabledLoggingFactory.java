/*
 * Supplies a named Boolean logging flag from the module companion. create() returns the shared
 * stateless instance from InstanceHolder, and get() returns the value of provideEnabledLogging().
 */
package com.stripe.android.paymentelement.embedded;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

/**
 * The javax.inject.Named qualifier recorded here sets this Boolean apart from other Boolean
 * bindings in the graph.
 */
@ScopeMetadata
@QualifierMetadata("javax.inject.Named")
@DaggerGenerated
public final class SharedPaymentElementViewModelModule_Companion_ProvideEnabledLoggingFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provideEnabledLogging();
  }

  public static SharedPaymentElementViewModelModule_Companion_ProvideEnabledLoggingFactory create(
      ) {
    return InstanceHolder.getInstance();
  }

  /**
   * Returns a primitive, so there is no null check here; get() autoboxes the value into the
   * Boolean that its Factory type requires.
   */
  public static boolean provideEnabledLogging() {
    return SharedPaymentElementViewModelModule.Companion.provideEnabledLogging();
  }

  public static final class InstanceHolder {
    private static final SharedPaymentElementViewModelModule_Companion_ProvideEnabledLoggingFactory INSTANCE = new SharedPaymentElementViewModelModule_Companion_ProvideEnabledLoggingFactory();

    private InstanceHolder() {
    }

    public static SharedPaymentElementViewModelModule_Companion_ProvideEnabledLoggingFactory getInstance() {
      return INSTANCE;
    }
  }
}
