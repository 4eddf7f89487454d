package com.stripe.android.paymentelement.embedded;

import com.stripe.android.PaymentConfiguration;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import ed.a_2;

import oc.c_2;

/**
 * The value of this Named binding is built from the configuration provider, not from a resolved
 * configuration.
 */
@ScopeMetadata
@QualifierMetadata("javax.inject.Named")
@DaggerGenerated
public final class SharedPaymentElementViewModelModule_Companion_ProvidePublishableKeyFactory implements Factory<a_2<String>> {
  private final c_2<PaymentConfiguration> paymentConfigurationProvider;

  public SharedPaymentElementViewModelModule_Companion_ProvidePublishableKeyFactory(
      c_2<PaymentConfiguration> paymentConfigurationProvider) {
    this.paymentConfigurationProvider = paymentConfigurationProvider;
  }

  @Override
  public a_2<String> get() {
    // The provider is passed through unresolved, so get() itself does not read the payment
    // configuration; any reading is up to the module method.
    return providePublishableKey(paymentConfigurationProvider);
  }

  public static SharedPaymentElementViewModelModule_Companion_ProvidePublishableKeyFactory create(
      c_2<PaymentConfiguration> paymentConfigurationProvider) {
    return new SharedPaymentElementViewModelModule_Companion_ProvidePublishableKeyFactory(paymentConfigurationProvider);
  }

  public static a_2<String> providePublishableKey(
      c_2<PaymentConfiguration> paymentConfigurationProvider) {
    a_2<String> publishableKey = SharedPaymentElementViewModelModule.Companion.providePublishableKey(paymentConfigurationProvider);
    Preconditions.f(publishableKey);
    return publishableKey;
  }
}
