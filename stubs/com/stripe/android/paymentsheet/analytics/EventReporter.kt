// Stand-in for the payment SDK (its version that the payment element factories were generated for is not served):
// only the types and members those factories call.
package com.stripe.android.paymentsheet.analytics

import com.stripe.android.core.networking.DefaultAnalyticsRequestExecutor
import com.stripe.android.core.utils.DurationProvider
import com.stripe.android.networking.PaymentAnalyticsRequestFactory
import dagger.internal.Factory
import javax.inject.Provider
import kotlin.coroutines.CoroutineContext

interface EventReporter {
    enum class Mode { Embedded }
}

/**
 * Only holds the values it is built with and has none of the SDK reporter's event methods, so it
 * sends no analytics event.
 */
class DefaultEventReporter(
    val mode: EventReporter.Mode,
    val analyticsRequestExecutor: DefaultAnalyticsRequestExecutor,
    val paymentAnalyticsRequestFactory: PaymentAnalyticsRequestFactory,
    val durationProvider: DurationProvider,
    val workContext: CoroutineContext,
) : EventReporter

object DefaultEventReporter_Factory {
    @JvmStatic
    fun create(
        mode: Provider<EventReporter.Mode>,
        analyticsRequestExecutor: Provider<DefaultAnalyticsRequestExecutor>,
        paymentAnalyticsRequestFactory: Provider<PaymentAnalyticsRequestFactory>,
        durationProvider: Provider<DurationProvider>,
        workContext: Provider<CoroutineContext>,
    ): Factory<DefaultEventReporter> = Factory {
        DefaultEventReporter(
            mode.get(), analyticsRequestExecutor.get(), paymentAnalyticsRequestFactory.get(),
            durationProvider.get(), workContext.get(),
        )
    }
}
