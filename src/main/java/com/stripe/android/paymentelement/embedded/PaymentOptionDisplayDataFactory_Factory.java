/*
 * Supplies PaymentOptionDisplayDataFactory instances to Dagger from an icon-loader provider and a
 * Context provider. create() stores the two providers, and get() resolves them and passes the
 * values to newInstance(). newInstance() calls the constructor directly, so a caller that already
 * holds both values can use it without any providers.
 */
package com.stripe.android.paymentelement.embedded;

import android.content.Context;

import com.stripe.android.paymentsheet.model.PaymentSelection;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class PaymentOptionDisplayDataFactory_Factory implements Factory<PaymentOptionDisplayDataFactory> {
  private final Provider<PaymentSelection.IconLoader> iconLoaderProvider;

  private final Provider<Context> contextProvider;

  public PaymentOptionDisplayDataFactory_Factory(Provider<PaymentSelection.IconLoader> iconLoaderProvider,
      Provider<Context> contextProvider) {
    this.iconLoaderProvider = iconLoaderProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public PaymentOptionDisplayDataFactory get() {
    // No result is stored, so each call builds a separate factory from whatever the providers
    // return at that moment.
    return newInstance(iconLoaderProvider.get(), contextProvider.get());
  }

  public static PaymentOptionDisplayDataFactory_Factory create(
      Provider<PaymentSelection.IconLoader> iconLoaderProvider, Provider<Context> contextProvider) {
    return new PaymentOptionDisplayDataFactory_Factory(iconLoaderProvider, contextProvider);
  }

  public static PaymentOptionDisplayDataFactory newInstance(PaymentSelection.IconLoader iconLoader,
      Context context) {
    return new PaymentOptionDisplayDataFactory(iconLoader, context);
  }
}
