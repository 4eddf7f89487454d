/*
 * Turns an application Context into a PaymentConfiguration, the type that several factories in
 * this package receive as a Provider. create() stores the Context provider. get() resolves it and
 * calls providePaymentConfiguration(), which delegates to the module companion and throws
 * NullPointerException on a null result.
 */
package com.stripe.android.paymentelement.embedded;

import android.content.Context;

import com.stripe.android.PaymentConfiguration;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class SharedPaymentElementViewModelModule_Companion_ProvidePaymentConfigurationFactory implements Factory<PaymentConfiguration> {
  private final Provider<Context> appContextProvider;

  public SharedPaymentElementViewModelModule_Companion_ProvidePaymentConfigurationFactory(
      Provider<Context> appContextProvider) {
    this.appContextProvider = appContextProvider;
  }

  @Override
  public PaymentConfiguration get() {
    // The Context is read anew on each call and nothing is cached, so every get() goes back to the
    // module.
    return providePaymentConfiguration(appContextProvider.get());
  }

  public static SharedPaymentElementViewModelModule_Companion_ProvidePaymentConfigurationFactory create(
      Provider<Context> appContextProvider) {
    return new SharedPaymentElementViewModelModule_Companion_ProvidePaymentConfigurationFactory(appContextProvider);
  }

  public static PaymentConfiguration providePaymentConfiguration(Context appContext) {
    PaymentConfiguration configuration = SharedPaymentElementViewModelModule.Companion.providePaymentConfiguration(appContext);
    Preconditions.checkNotNullFromProvides(configuration);
    return configuration;
  }
}
