/*
 * Builds DefaultEmbeddedConfigurationHandler objects for Dagger from two providers, a
 * PaymentElementLoader and a SavedStateHandle. The graph wires it up through create(). Each get()
 * resolves both providers and passes the values to newInstance(), the one place here that calls
 * the constructor. Nothing is cached, so every get() yields a new handler unless the caller keeps
 * one.
 */
package com.stripe.android.paymentelement.embedded;

import androidx.lifecycle.SavedStateHandle;

import com.stripe.android.paymentsheet.state.PaymentElementLoader;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class DefaultEmbeddedConfigurationHandler_Factory implements Factory<DefaultEmbeddedConfigurationHandler> {
  private final Provider<PaymentElementLoader> paymentElementLoaderProvider;

  private final Provider<SavedStateHandle> savedStateHandleProvider;

  public DefaultEmbeddedConfigurationHandler_Factory(
      Provider<PaymentElementLoader> paymentElementLoaderProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    this.paymentElementLoaderProvider = paymentElementLoaderProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
  }

  @Override
  public DefaultEmbeddedConfigurationHandler get() {
    // Java evaluates arguments left to right, so the loader is resolved before the
    // SavedStateHandle, and both are fetched again on every call.
    return newInstance(paymentElementLoaderProvider.get(), savedStateHandleProvider.get());
  }

  public static DefaultEmbeddedConfigurationHandler_Factory create(
      Provider<PaymentElementLoader> paymentElementLoaderProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    return new DefaultEmbeddedConfigurationHandler_Factory(paymentElementLoaderProvider, savedStateHandleProvider);
  }

  public static DefaultEmbeddedConfigurationHandler newInstance(
      PaymentElementLoader paymentElementLoader, SavedStateHandle savedStateHandle) {
    return new DefaultEmbeddedConfigurationHandler(paymentElementLoader, savedStateHandle);
  }
}
