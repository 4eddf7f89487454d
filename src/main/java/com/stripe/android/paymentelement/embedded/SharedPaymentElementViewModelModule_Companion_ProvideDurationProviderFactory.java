/*
 * Supplies the DurationProvider binding from the module companion, with no dependencies. create()
 * hands out one stateless factory instance through InstanceHolder. Each get() calls
 * provideDurationProvider(), which forwards to the module and null-checks the result.
 */
package com.stripe.android.paymentelement.embedded;

import com.stripe.android.core.utils.DurationProvider;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class SharedPaymentElementViewModelModule_Companion_ProvideDurationProviderFactory implements Factory<DurationProvider> {
  @Override
  public DurationProvider get() {
    return provideDurationProvider();
  }

  public static SharedPaymentElementViewModelModule_Companion_ProvideDurationProviderFactory create(
      ) {
    return InstanceHolder.getInstance();
  }

  public static DurationProvider provideDurationProvider() {
    // Each call asks the module again, so any reuse of one DurationProvider across calls depends
    // on what the module method returns, not on this class.
    DurationProvider provider = SharedPaymentElementViewModelModule.Companion.provideDurationProvider();
    Preconditions.checkNotNullFromProvides(provider);
    return provider;
  }

  public static final class InstanceHolder {
    private static final SharedPaymentElementViewModelModule_Companion_ProvideDurationProviderFactory INSTANCE = new SharedPaymentElementViewModelModule_Companion_ProvideDurationProviderFactory();

    private InstanceHolder() {
    }

    public static SharedPaymentElementViewModelModule_Companion_ProvideDurationProviderFactory getInstance() {
      return INSTANCE;
    }
  }
}
