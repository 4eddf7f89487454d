/*
 * Exposes the module's CvcRecollectionHandler as a Dagger binding with no inputs. The factory
 * holds no fields, so create() returns the single instance kept by InstanceHolder. get() forwards
 * to provideCVCRecollectionHandler(), which calls the module companion and throws if it returns
 * null.
 */
package com.stripe.android.paymentelement.embedded;

import com.stripe.android.paymentsheet.cvcrecollection.CvcRecollectionHandler;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class SharedPaymentElementViewModelModule_Companion_ProvideCVCRecollectionHandlerFactory implements Factory<CvcRecollectionHandler> {
  @Override
  public CvcRecollectionHandler get() {
    return provideCVCRecollectionHandler();
  }

  public static SharedPaymentElementViewModelModule_Companion_ProvideCVCRecollectionHandlerFactory create(
      ) {
    return InstanceHolder.getInstance();
  }

  public static CvcRecollectionHandler provideCVCRecollectionHandler() {
    CvcRecollectionHandler handler = SharedPaymentElementViewModelModule.Companion.provideCVCRecollectionHandler();
    Preconditions.checkNotNullFromProvides(handler);
    return handler;
  }

  /**
   * The JVM initialises this holder class only when getInstance() is first called, so the shared
   * instance is created lazily and exactly once, without explicit locking.
   */
  public static final class InstanceHolder {
    private static final SharedPaymentElementViewModelModule_Companion_ProvideCVCRecollectionHandlerFactory INSTANCE = new SharedPaymentElementViewModelModule_Companion_ProvideCVCRecollectionHandlerFactory();

    private InstanceHolder() {
    }

    public static SharedPaymentElementViewModelModule_Companion_ProvideCVCRecollectionHandlerFactory getInstance() {
      return INSTANCE;
    }
  }
}
