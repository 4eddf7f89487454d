// Stand-in for the payment SDK (its version that the payment element factories were generated for is not served):
// only the types and members those factories call.
package com.stripe.android.link.repositories

import com.stripe.android.networking.StripeApiRepository
import com.stripe.android.payments.core.analytics.RealErrorReporter
import com.stripe.android.repository.ConsumersApiService
import dagger.internal.Factory
import java.util.Locale
import javax.inject.Provider
import kotlin.coroutines.CoroutineContext

interface LinkRepository

class LinkApiRepository(
    val publishableKeyProvider: () -> String,
    val stripeAccountIdProvider: () -> String?,
    val stripeRepository: StripeApiRepository,
    val consumersApiService: ConsumersApiService,
    val workContext: CoroutineContext,
    val locale: Locale,
    val errorReporter: RealErrorReporter,
) : LinkRepository

object LinkApiRepository_Factory {
    @JvmStatic
    fun create(
        publishableKeyProvider: Provider<() -> String>,
        stripeAccountIdProvider: Provider<() -> String?>,
        stripeRepository: Provider<StripeApiRepository>,
        consumersApiService: Provider<ConsumersApiService>,
        workContext: Provider<CoroutineContext>,
        locale: Provider<Locale>,
        errorReporter: Provider<RealErrorReporter>,
    ): Factory<LinkApiRepository> = Factory {
        LinkApiRepository(
            publishableKeyProvider.get(), stripeAccountIdProvider.get(), stripeRepository.get(),
            consumersApiService.get(), workContext.get(), locale.get(), errorReporter.get(),
        )
    }
}
