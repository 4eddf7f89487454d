// Stand-in for the payment SDK (its version that the payment element factories were generated for is not served):
// only the types and members those factories call.
package com.stripe.android.ui.core.elements

import com.stripe.android.payments.core.analytics.RealErrorReporter
import dagger.internal.Factory
import javax.inject.Provider

class ExternalPaymentMethodsRepository(val errorReporter: RealErrorReporter)

object ExternalPaymentMethodsRepository_Factory {
    @JvmStatic
    fun create(errorReporter: Provider<RealErrorReporter>): Factory<ExternalPaymentMethodsRepository> =
        Factory { ExternalPaymentMethodsRepository(errorReporter.get()) }
}
