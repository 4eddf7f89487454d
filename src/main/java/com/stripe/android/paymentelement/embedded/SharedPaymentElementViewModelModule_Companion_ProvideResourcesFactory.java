/*
 * Derives an Android Resources binding from a Context by way of the module companion. create()
 * stores the Context provider. Each get() resolves it and calls provideResources(), which throws
 * NullPointerException if the module returns null.
 */
package com.stripe.android.paymentelement.embedded;

import android.content.Context;
import android.content.res.Resources;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class SharedPaymentElementViewModelModule_Companion_ProvideResourcesFactory implements Factory<Resources> {
  private final Provider<Context> contextProvider;

  public SharedPaymentElementViewModelModule_Companion_ProvideResourcesFactory(
      Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public Resources get() {
    // Nothing is cached, so the Resources returned follow whichever Context the provider yields at
    // the time of each call.
    return provideResources(contextProvider.get());
  }

  public static SharedPaymentElementViewModelModule_Companion_ProvideResourcesFactory create(
      Provider<Context> contextProvider) {
    return new SharedPaymentElementViewModelModule_Companion_ProvideResourcesFactory(contextProvider);
  }

  public static Resources provideResources(Context context) {
    Resources resources = SharedPaymentElementViewModelModule.Companion.provideResources(context);
    Preconditions.checkNotNullFromProvides(resources);
    return resources;
  }
}
