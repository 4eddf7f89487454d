/*
 * Provides a named Function0<String> for the publishable key, built by the module companion from a
 * PaymentConfiguration provider. On each get() the provider itself, not a resolved configuration,
 * is handed over. Reading the configuration is therefore left to the module or to whoever later
 * invokes the returned function. A null function from the module causes NullPointerException.
 */
package com.stripe.android.paymentelement.embedded;

import com.stripe.android.PaymentConfiguration;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import kotlin.jvm.functions.Function0;

import javax.inject.Provider;

/**
 * This binding has the same type, Function0<String>, as the stripe-account-id factory in this
 * package, so the Named qualifier is what keeps the two apart in the graph.
 */
@ScopeMetadata
@QualifierMetadata("javax.inject.Named")
@DaggerGenerated
public final class SharedPaymentElementViewModelModule_Companion_ProvidePublishableKeyFactory implements Factory<Function0<String>> {
  private final Provider<PaymentConfiguration> paymentConfigurationProvider;

  public SharedPaymentElementViewModelModule_Companion_ProvidePublishableKeyFactory(
      Provider<PaymentConfiguration> paymentConfigurationProvider) {
    this.paymentConfigurationProvider = paymentConfigurationProvider;
  }

  @Override
  public Function0<String> get() {
    return providePublishableKey(paymentConfigurationProvider);
  }

  public static SharedPaymentElementViewModelModule_Companion_ProvidePublishableKeyFactory create(
      Provider<PaymentConfiguration> paymentConfigurationProvider) {
    return new SharedPaymentElementViewModelModule_Companion_ProvidePublishableKeyFactory(paymentConfigurationProvider);
  }

  public static Function0<String> providePublishableKey(
      Provider<PaymentConfiguration> paymentConfigurationProvider) {
    Function0<String> publishableKey = SharedPaymentElementViewModelModule.Companion.providePublishableKey(paymentConfigurationProvider);
    Preconditions.checkNotNullFromProvides(publishableKey);
    return publishableKey;
  }
}
