/*
 * Provides a function that maps a PaymentSheet.CustomerConfiguration to a PrefsRepository, built
 * by the module companion from an application Context and a coroutine work context. get() resolves
 * both providers before the function exists and passes the values to
 * providePrefsRepositoryFactory(). A repository for a given customer configuration is made only
 * when the returned function is invoked.
 */
package com.stripe.android.paymentelement.embedded;

import android.content.Context;

import com.stripe.android.paymentsheet.PaymentSheet;
import com.stripe.android.paymentsheet.PrefsRepository;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function1;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata("com.stripe.android.core.injection.IOContext")
@DaggerGenerated
public final class SharedPaymentElementViewModelModule_Companion_ProvidePrefsRepositoryFactoryFactory implements Factory<Function1<PaymentSheet.CustomerConfiguration, PrefsRepository>> {
  private final Provider<Context> appContextProvider;

  private final Provider<CoroutineContext> workContextProvider;

  public SharedPaymentElementViewModelModule_Companion_ProvidePrefsRepositoryFactoryFactory(
      Provider<Context> appContextProvider, Provider<CoroutineContext> workContextProvider) {
    this.appContextProvider = appContextProvider;
    this.workContextProvider = workContextProvider;
  }

  @Override
  public Function1<PaymentSheet.CustomerConfiguration, PrefsRepository> get() {
    // Returns the function, not a repository, so a caller holding one result can build
    // repositories for several customer configurations without going back to Dagger.
    return providePrefsRepositoryFactory(appContextProvider.get(), workContextProvider.get());
  }

  public static SharedPaymentElementViewModelModule_Companion_ProvidePrefsRepositoryFactoryFactory create(
      Provider<Context> appContextProvider, Provider<CoroutineContext> workContextProvider) {
    return new SharedPaymentElementViewModelModule_Companion_ProvidePrefsRepositoryFactoryFactory(appContextProvider, workContextProvider);
  }

  public static Function1<PaymentSheet.CustomerConfiguration, PrefsRepository> providePrefsRepositoryFactory(
      Context appContext, CoroutineContext workContext) {
    Function1<PaymentSheet.CustomerConfiguration, PrefsRepository> function = SharedPaymentElementViewModelModule.Companion.providePrefsRepositoryFactory(appContext, workContext);
    // A null function from the module triggers NullPointerException here, before any caller could
    // invoke it.
    Preconditions.checkNotNullFromProvides(function);
    return function;
  }
}
