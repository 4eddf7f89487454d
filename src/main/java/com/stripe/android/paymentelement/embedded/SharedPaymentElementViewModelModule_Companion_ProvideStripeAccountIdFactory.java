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
 * As with the publishable key binding, this Named value comes from the configuration provider
 * rather than from a resolved configuration.
 */
@ScopeMetadata
@QualifierMetadata("javax.inject.Named")
@DaggerGenerated
public final class SharedPaymentElementViewModelModule_Companion_ProvideStripeAccountIdFactory implements Factory<a_2<String>> {
  private final c_2<PaymentConfiguration> paymentConfigurationProvider;

  public SharedPaymentElementViewModelModule_Companion_ProvideStripeAccountIdFactory(
      c_2<PaymentConfiguration> paymentConfigurationProvider) {
    this.paymentConfigurationProvider = paymentConfigurationProvider;
  }

  @Override
  public a_2<String> get() {
    // Passing the provider itself means get() does not read the configuration; when that happens
    // is up to the module method.
    return provideStripeAccountId(paymentConfigurationProvider);
  }

  public static SharedPaymentElementViewModelModule_Companion_ProvideStripeAccountIdFactory create(
      c_2<PaymentConfiguration> paymentConfigurationProvider) {
    return new SharedPaymentElementViewModelModule_Companion_ProvideStripeAccountIdFactory(paymentConfigurationProvider);
  }

  public static a_2<String> provideStripeAccountId(
      c_2<PaymentConfiguration> paymentConfigurationProvider) {
    a_2<String> stripeAccountId = SharedPaymentElementViewModelModule.Companion.provideStripeAccountId(paymentConfigurationProvider);
    Preconditions.f(stripeAccountId);
    return stripeAccountId;
  }
}
