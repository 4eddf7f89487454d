// Stand-in for the payment SDK (its version that the payment element factories were generated for is not served):
// only the types and members those factories call.
package com.stripe.android.paymentsheet.repositories

import com.stripe.android.PaymentConfiguration
import com.stripe.android.core.Logger
import com.stripe.android.networking.StripeApiRepository
import com.stripe.android.payments.core.analytics.RealErrorReporter
import dagger.internal.Factory
import javax.inject.Provider
import kotlin.coroutines.CoroutineContext

/** Takes the configuration's provider, so the configuration is read only when a request needs it. */
class CustomerApiRepository(
    val stripeRepository: StripeApiRepository,
    val lazyPaymentConfig: Provider<PaymentConfiguration>,
    val logger: Logger,
    val errorReporter: RealErrorReporter,
    val workContext: CoroutineContext,
    val productUsageTokens: Set<String>,
)

object CustomerApiRepository_Factory {
    @JvmStatic
    fun create(
        stripeRepository: Provider<StripeApiRepository>,
        lazyPaymentConfig: Provider<PaymentConfiguration>,
        logger: Provider<Logger>,
        errorReporter: Provider<RealErrorReporter>,
        workContext: Provider<CoroutineContext>,
        productUsageTokens: Provider<Set<String>>,
    ): Factory<CustomerApiRepository> = Factory {
        CustomerApiRepository(
            stripeRepository.get(), lazyPaymentConfig, logger.get(), errorReporter.get(), workContext.get(),
            productUsageTokens.get(),
        )
    }
}

class RealElementsSessionRepository(
    val stripeRepository: StripeApiRepository,
    val lazyPaymentConfig: Provider<PaymentConfiguration>,
    val workContext: CoroutineContext,
)

object RealElementsSessionRepository_Factory {
    @JvmStatic
    fun create(
        stripeRepository: Provider<StripeApiRepository>,
        lazyPaymentConfig: Provider<PaymentConfiguration>,
        workContext: Provider<CoroutineContext>,
    ): Factory<RealElementsSessionRepository> =
        Factory { RealElementsSessionRepository(stripeRepository.get(), lazyPaymentConfig, workContext.get()) }
}
