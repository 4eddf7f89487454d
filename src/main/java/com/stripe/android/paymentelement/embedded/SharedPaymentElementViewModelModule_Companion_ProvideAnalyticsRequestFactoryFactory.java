/*
 * Provides the AnalyticsRequestFactory binding by delegating to the module companion with a
 * Context and a PaymentConfiguration provider. get() resolves the Context before the call, but it
 * passes the configuration as the Provider itself. Resolving the configuration is therefore left
 * to the module method, which may do it later or not at all. The result is null-checked before it
 * is returned.
 */
package com.stripe.android.paymentelement.embedded;

import android.content.Context;

import com.stripe.android.PaymentConfiguration;
import com.stripe.android.core.networking.AnalyticsRequestFactory;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class SharedPaymentElementViewModelModule_Companion_ProvideAnalyticsRequestFactoryFactory implements Factory<AnalyticsRequestFactory> {
  private final Provider<Context> contextProvider;

  private final Provider<PaymentConfiguration> paymentConfigurationProvider;

  public SharedPaymentElementViewModelModule_Companion_ProvideAnalyticsRequestFactoryFactory(
      Provider<Context> contextProvider,
      Provider<PaymentConfiguration> paymentConfigurationProvider) {
    this.contextProvider = contextProvider;
    this.paymentConfigurationProvider = paymentConfigurationProvider;
  }

  @Override
  public AnalyticsRequestFactory get() {
    // contextProvider is resolved on every call, while paymentConfigurationProvider is forwarded
    // untouched; passing a resolved value instead would change the module's signature and force
    // the configuration to be fetched up front.
    return provideAnalyticsRequestFactory(contextProvider.get(), paymentConfigurationProvider);
  }

  public static SharedPaymentElementViewModelModule_Companion_ProvideAnalyticsRequestFactoryFactory create(
      Provider<Context> contextProvider,
      Provider<PaymentConfiguration> paymentConfigurationProvider) {
    return new SharedPaymentElementViewModelModule_Companion_ProvideAnalyticsRequestFactoryFactory(contextProvider, paymentConfigurationProvider);
  }

  public static AnalyticsRequestFactory provideAnalyticsRequestFactory(Context context,
      Provider<PaymentConfiguration> paymentConfigurationProvider) {
    AnalyticsRequestFactory factory = SharedPaymentElementViewModelModule.Companion.provideAnalyticsRequestFactory(context, paymentConfigurationProvider);
    Preconditions.checkNotNullFromProvides(factory);
    return factory;
  }
}
