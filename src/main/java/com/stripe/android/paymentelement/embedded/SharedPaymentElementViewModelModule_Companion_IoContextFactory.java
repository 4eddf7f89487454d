/*
 * Exposes the module's io coroutine context as a Dagger binding tagged with the IOContext
 * qualifier. The factory has no state, so create() returns one shared instance from
 * InstanceHolder. get() delegates to ioContext(), which asks the module companion for the context
 * and rejects a null result.
 */
package com.stripe.android.paymentelement.embedded;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import kotlin.coroutines.CoroutineContext;

@ScopeMetadata
@QualifierMetadata("com.stripe.android.core.injection.IOContext")
@DaggerGenerated
public final class SharedPaymentElementViewModelModule_Companion_IoContextFactory implements Factory<CoroutineContext> {
  @Override
  public CoroutineContext get() {
    return ioContext();
  }

  public static SharedPaymentElementViewModelModule_Companion_IoContextFactory create() {
    return InstanceHolder.getInstance();
  }

  public static CoroutineContext ioContext() {
    CoroutineContext context = SharedPaymentElementViewModelModule.Companion.ioContext();
    // Throws NullPointerException if the module returned null, so a null context never reaches an
    // injection site.
    Preconditions.checkNotNullFromProvides(context);
    return context;
  }

  public static final class InstanceHolder {
    private static final SharedPaymentElementViewModelModule_Companion_IoContextFactory INSTANCE = new SharedPaymentElementViewModelModule_Companion_IoContextFactory();

    private InstanceHolder() {
    }

    public static SharedPaymentElementViewModelModule_Companion_IoContextFactory getInstance() {
      return INSTANCE;
    }
  }
}
