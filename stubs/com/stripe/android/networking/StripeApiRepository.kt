// Stand-in for the payment SDK (its version that the payment element factories were generated for is not served):
// only the types and members those factories call.
package com.stripe.android.networking

import android.content.Context
import com.stripe.android.core.Logger
import com.stripe.android.core.networking.AnalyticsRequestFactory
import com.stripe.android.core.networking.DefaultAnalyticsRequestExecutor
import dagger.internal.Factory
import javax.inject.Provider
import kotlin.coroutines.CoroutineContext

/** The payment analytics requests also carry the product usage tokens. */
class PaymentAnalyticsRequestFactory(
    context: Context,
    publishableKeyProvider: () -> String,
    val productUsageTokens: Set<String>,
) : AnalyticsRequestFactory(context.packageName, publishableKeyProvider)

object PaymentAnalyticsRequestFactory_Factory {
    @JvmStatic
    fun create(
        context: Provider<Context>,
        publishableKeyProvider: Provider<() -> String>,
        productUsageTokens: Provider<Set<String>>,
    ): Factory<PaymentAnalyticsRequestFactory> =
        Factory { PaymentAnalyticsRequestFactory(context.get(), publishableKeyProvider.get(), productUsageTokens.get()) }
}

class StripeApiRepository(
    val context: Context,
    val publishableKeyProvider: () -> String,
    val workContext: CoroutineContext,
    val productUsageTokens: Set<String>,
    val paymentAnalyticsRequestFactory: PaymentAnalyticsRequestFactory,
    val analyticsRequestExecutor: DefaultAnalyticsRequestExecutor,
    val logger: Logger,
)

object StripeApiRepository_Factory {
    @JvmStatic
    fun create(
        context: Provider<Context>,
        publishableKeyProvider: Provider<() -> String>,
        workContext: Provider<CoroutineContext>,
        productUsageTokens: Provider<Set<String>>,
        paymentAnalyticsRequestFactory: Provider<PaymentAnalyticsRequestFactory>,
        analyticsRequestExecutor: Provider<DefaultAnalyticsRequestExecutor>,
        logger: Provider<Logger>,
    ): Factory<StripeApiRepository> = Factory {
        StripeApiRepository(
            context.get(), publishableKeyProvider.get(), workContext.get(), productUsageTokens.get(),
            paymentAnalyticsRequestFactory.get(), analyticsRequestExecutor.get(), logger.get(),
        )
    }
}
