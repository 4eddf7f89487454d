/*
 * Builds the StripeImageLoader binding from a Context through the module companion, with the
 * Singleton scope recorded on the class. create() stores the Context provider. get() resolves it
 * and calls provideStripeImageLoader(), which null-checks the module's result.
 */
package com.stripe.android.paymentelement.embedded;

import android.content.Context;

import com.stripe.android.uicore.image.StripeImageLoader;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class SharedPaymentElementViewModelModule_Companion_ProvideStripeImageLoaderFactory implements Factory<StripeImageLoader> {
  private final Provider<Context> contextProvider;

  public SharedPaymentElementViewModelModule_Companion_ProvideStripeImageLoaderFactory(
      Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public StripeImageLoader get() {
    // This class keeps no instance itself, so each get() calls the module again; the single shared
    // loader that the Singleton scope implies depends on the component caching this factory's
    // output.
    return provideStripeImageLoader(contextProvider.get());
  }

  public static SharedPaymentElementViewModelModule_Companion_ProvideStripeImageLoaderFactory create(
      Provider<Context> contextProvider) {
    return new SharedPaymentElementViewModelModule_Companion_ProvideStripeImageLoaderFactory(contextProvider);
  }

  public static StripeImageLoader provideStripeImageLoader(Context context) {
    StripeImageLoader loader = SharedPaymentElementViewModelModule.Companion.provideStripeImageLoader(context);
    Preconditions.checkNotNullFromProvides(loader);
    return loader;
  }
}
