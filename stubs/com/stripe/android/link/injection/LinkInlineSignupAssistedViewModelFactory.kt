// Stand-in for the payment SDK (its version that the payment element factories were generated for is not served):
// only the types and members those factories call.
package com.stripe.android.link.injection

import com.stripe.android.core.Logger
import com.stripe.android.link.ui.inline.InlineSignupViewModel_Factory
import com.stripe.android.repository.ConsumersApiService
import dagger.internal.Factory
import dagger.internal.InstanceFactory
import javax.inject.Provider
import kotlin.coroutines.CoroutineContext

interface LinkInlineSignupAssistedViewModelFactory

class LinkInlineSignupAssistedViewModelFactory_Impl(val delegateFactory: InlineSignupViewModel_Factory) :
    LinkInlineSignupAssistedViewModelFactory {
    companion object {
        @JvmStatic
        fun createFactoryProvider(delegateFactory: InlineSignupViewModel_Factory): Factory<LinkInlineSignupAssistedViewModelFactory> =
            InstanceFactory.create(LinkInlineSignupAssistedViewModelFactory_Impl(delegateFactory))
    }
}

object LinkModule_Companion_ProvideConsumersApiServiceFactory {
    @JvmStatic
    fun create(logger: Provider<Logger>, workContext: Provider<CoroutineContext>): Factory<ConsumersApiService> =
        Factory { ConsumersApiService(logger.get(), workContext.get()) }
}
