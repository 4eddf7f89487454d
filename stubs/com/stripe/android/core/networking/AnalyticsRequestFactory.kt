// Stand-in for the payment SDK (its version that the payment element factories were generated for is not served):
// only the types and members those factories call.
package com.stripe.android.core.networking

import com.stripe.android.core.Logger
import dagger.internal.Factory
import javax.inject.Provider
import kotlin.coroutines.CoroutineContext

/** Analytics requests name the app's package and the publishable key, which is read when a request is made. */
open class AnalyticsRequestFactory(val packageName: String, val publishableKeyProvider: () -> String)

class DefaultAnalyticsRequestExecutor(val logger: Logger, val workContext: CoroutineContext)

object DefaultAnalyticsRequestExecutor_Factory {
    @JvmStatic
    fun create(logger: Provider<Logger>, workContext: Provider<CoroutineContext>): Factory<DefaultAnalyticsRequestExecutor> =
        Factory { DefaultAnalyticsRequestExecutor(logger.get(), workContext.get()) }
}
