// Stand-in for the payment SDK (its version that the payment element factories were generated for is not served):
// only the types and members those factories call.
package com.stripe.android.payments.core.analytics

import com.stripe.android.core.networking.AnalyticsRequestFactory
import com.stripe.android.core.networking.DefaultAnalyticsRequestExecutor
import dagger.internal.Factory
import javax.inject.Provider

class RealErrorReporter(
    val analyticsRequestExecutor: DefaultAnalyticsRequestExecutor,
    val analyticsRequestFactory: AnalyticsRequestFactory,
)

object RealErrorReporter_Factory {
    @JvmStatic
    fun create(
        analyticsRequestExecutor: Provider<DefaultAnalyticsRequestExecutor>,
        analyticsRequestFactory: Provider<AnalyticsRequestFactory>,
    ): Factory<RealErrorReporter> = Factory { RealErrorReporter(analyticsRequestExecutor.get(), analyticsRequestFactory.get()) }
}
