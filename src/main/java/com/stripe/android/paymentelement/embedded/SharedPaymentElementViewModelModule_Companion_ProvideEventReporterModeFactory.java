/*
 * Provides the EventReporter.Mode binding by asking the module companion each time get() is
 * called. The factory carries no state, so create() returns the single instance held by
 * InstanceHolder. provideEventReporterMode() throws NullPointerException rather than return a null
 * mode.
 */
package com.stripe.android.paymentelement.embedded;

import com.stripe.android.paymentsheet.analytics.EventReporter;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class SharedPaymentElementViewModelModule_Companion_ProvideEventReporterModeFactory implements Factory<EventReporter.Mode> {
  @Override
  public EventReporter.Mode get() {
    return provideEventReporterMode();
  }

  public static SharedPaymentElementViewModelModule_Companion_ProvideEventReporterModeFactory create(
      ) {
    return InstanceHolder.getInstance();
  }

  /**
   * Static, so a caller can obtain the mode without a factory object; get() is this same method
   * behind the Factory interface.
   */
  public static EventReporter.Mode provideEventReporterMode() {
    EventReporter.Mode mode = SharedPaymentElementViewModelModule.Companion.provideEventReporterMode();
    Preconditions.checkNotNullFromProvides(mode);
    return mode;
  }

  public static final class InstanceHolder {
    private static final SharedPaymentElementViewModelModule_Companion_ProvideEventReporterModeFactory INSTANCE = new SharedPaymentElementViewModelModule_Companion_ProvideEventReporterModeFactory();

    private InstanceHolder() {
    }

    public static SharedPaymentElementViewModelModule_Companion_ProvideEventReporterModeFactory getInstance() {
      return INSTANCE;
    }
  }
}
