// Stand-in for the payment SDK (its version that the payment element factories were generated for is not served):
// only the types and members those factories call.
package com.stripe.android.link.analytics

import com.stripe.android.core.Logger
import com.stripe.android.core.networking.DefaultAnalyticsRequestExecutor
import com.stripe.android.core.utils.DurationProvider
import com.stripe.android.networking.PaymentAnalyticsRequestFactory
import com.stripe.android.payments.core.analytics.RealErrorReporter
import dagger.internal.Factory
import javax.inject.Provider
import kotlin.coroutines.CoroutineContext

interface LinkEventsReporter

class DefaultLinkEventsReporter(
    val analyticsRequestExecutor: DefaultAnalyticsRequestExecutor,
    val paymentAnalyticsRequestFactory: PaymentAnalyticsRequestFactory,
    val errorReporter: RealErrorReporter,
    val workContext: CoroutineContext,
    val logger: Logger,
    val durationProvider: DurationProvider,
) : LinkEventsReporter

object DefaultLinkEventsReporter_Factory {
    @JvmStatic
    fun create(
        analyticsRequestExecutor: Provider<DefaultAnalyticsRequestExecutor>,
        paymentAnalyticsRequestFactory: Provider<PaymentAnalyticsRequestFactory>,
        errorReporter: Provider<RealErrorReporter>,
        workContext: Provider<CoroutineContext>,
        logger: Provider<Logger>,
        durationProvider: Provider<DurationProvider>,
    ): Factory<DefaultLinkEventsReporter> = Factory {
        DefaultLinkEventsReporter(
            analyticsRequestExecutor.get(), paymentAnalyticsRequestFactory.get(), errorReporter.get(),
            workContext.get(), logger.get(), durationProvider.get(),
        )
    }
}
