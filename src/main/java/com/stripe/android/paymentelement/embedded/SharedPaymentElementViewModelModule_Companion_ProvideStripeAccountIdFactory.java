/*
 * Provides a named Function0<String> for the Stripe account id, built by the module companion from
 * a PaymentConfiguration provider rather than a resolved configuration. get() forwards the
 * provider untouched, so the configuration is read only when the module or the caller of the
 * returned function needs it. The function itself must be non-null, or NullPointerException is
 * thrown.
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
 * The Named qualifier is needed because the publishable-key factory binds the same
 * Function0<String> type; without distinct names the two bindings would collide.
 */
@ScopeMetadata
@QualifierMetadata("javax.inject.Named")
@DaggerGenerated
public final class SharedPaymentElementViewModelModule_Companion_ProvideStripeAccountIdFactory implements Factory<Function0<String>> {
  private final Provider<PaymentConfiguration> paymentConfigurationProvider;

  public SharedPaymentElementViewModelModule_Companion_ProvideStripeAccountIdFactory(
      Provider<PaymentConfiguration> paymentConfigurationProvider) {
    this.paymentConfigurationProvider = paymentConfigurationProvider;
  }

  @Override
  public Function0<String> get() {
    return provideStripeAccountId(paymentConfigurationProvider);
  }

  public static SharedPaymentElementViewModelModule_Companion_ProvideStripeAccountIdFactory create(
      Provider<PaymentConfiguration> paymentConfigurationProvider) {
    return new SharedPaymentElementViewModelModule_Companion_ProvideStripeAccountIdFactory(paymentConfigurationProvider);
  }

  public static Function0<String> provideStripeAccountId(
      Provider<PaymentConfiguration> paymentConfigurationProvider) {
    Function0<String> stripeAccountId = SharedPaymentElementViewModelModule.Companion.provideStripeAccountId(paymentConfigurationProvider);
    Preconditions.checkNotNullFromProvides(stripeAccountId);
    return stripeAccountId;
  }
}
