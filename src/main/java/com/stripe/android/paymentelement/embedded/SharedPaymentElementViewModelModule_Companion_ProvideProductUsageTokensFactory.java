/*
 * Supplies a named Set<String> of product usage tokens from the module companion. create() returns
 * the one stateless instance kept by InstanceHolder. get() calls provideProductUsageTokens(),
 * which forwards to the module and rejects null, so an empty set passes but a missing one does
 * not.
 */
package com.stripe.android.paymentelement.embedded;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import java.util.Set;

/**
 * The Named qualifier keeps this Set<String> apart from other String-set bindings, and an
 * injection point must carry the same name to receive it.
 */
@ScopeMetadata
@QualifierMetadata("javax.inject.Named")
@DaggerGenerated
public final class SharedPaymentElementViewModelModule_Companion_ProvideProductUsageTokensFactory implements Factory<Set<String>> {
  @Override
  public Set<String> get() {
    return provideProductUsageTokens();
  }

  public static SharedPaymentElementViewModelModule_Companion_ProvideProductUsageTokensFactory create(
      ) {
    return InstanceHolder.getInstance();
  }

  public static Set<String> provideProductUsageTokens() {
    Set<String> set = SharedPaymentElementViewModelModule.Companion.provideProductUsageTokens();
    Preconditions.checkNotNullFromProvides(set);
    return set;
  }

  public static final class InstanceHolder {
    private static final SharedPaymentElementViewModelModule_Companion_ProvideProductUsageTokensFactory INSTANCE = new SharedPaymentElementViewModelModule_Companion_ProvideProductUsageTokensFactory();

    private InstanceHolder() {
    }

    public static SharedPaymentElementViewModelModule_Companion_ProvideProductUsageTokensFactory getInstance() {
      return INSTANCE;
    }
  }
}
