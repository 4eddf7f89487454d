/*
 * Supplies a BacsMandateConfirmationLauncherFactory to Dagger by delegating to the companion
 * provider on ConfirmationModule. Both get and the static provider method route through the same
 * null-checked call, and create hands out one shared instance.
 */
package com.stripe.android.paymentelement.confirmation;

import com.stripe.android.paymentsheet.paymentdatacollection.bacs.BacsMandateConfirmationLauncherFactory;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class ConfirmationModule_Companion_ProvidesBacsMandateConfirmationLauncherFactoryFactory implements Factory<BacsMandateConfirmationLauncherFactory> {
  public static ConfirmationModule_Companion_ProvidesBacsMandateConfirmationLauncherFactoryFactory create(
      ) {
    // The holder class is initialized on first access, so every create call returns the same
    // stateless instance.
    return InstanceHolder.instance();
  }

  public static BacsMandateConfirmationLauncherFactory providesBacsMandateConfirmationLauncherFactory(
      ) {
    BacsMandateConfirmationLauncherFactory factory = ConfirmationModule.Companion.providesBacsMandateConfirmationLauncherFactory();
    // Throws if the provider returns null, so injection fails here instead of passing null to
    // dependents.
    Preconditions.checkNotNullFromProvides(factory);
    return factory;
  }

  @Override
  public BacsMandateConfirmationLauncherFactory get() {
    // Each call invokes the provider again, because this class caches no result.
    return providesBacsMandateConfirmationLauncherFactory();
  }

  public static final class InstanceHolder {
    private static final ConfirmationModule_Companion_ProvidesBacsMandateConfirmationLauncherFactoryFactory INSTANCE = new ConfirmationModule_Companion_ProvidesBacsMandateConfirmationLauncherFactoryFactory();

    private InstanceHolder() {}

    public static ConfirmationModule_Companion_ProvidesBacsMandateConfirmationLauncherFactoryFactory instance() {
      return INSTANCE;
    }
  }
}
