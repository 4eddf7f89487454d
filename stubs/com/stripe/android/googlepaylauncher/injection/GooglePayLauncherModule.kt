// Stand-in for the payment SDK (its version that the payment element factories were generated for is not served):
// only the types and members those factories call.
package com.stripe.android.googlepaylauncher.injection

import android.content.Context
import com.stripe.android.core.Logger
import com.stripe.android.googlepaylauncher.DefaultGooglePayRepository
import com.stripe.android.googlepaylauncher.GooglePayEnvironment
import com.stripe.android.googlepaylauncher.GooglePayRepository
import com.stripe.android.payments.core.analytics.RealErrorReporter
import dagger.internal.Factory
import javax.inject.Provider

class GooglePayLauncherModule {
    fun provideGooglePayRepositoryFactory(
        context: Context,
        logger: Logger,
        errorReporter: RealErrorReporter,
    ): (GooglePayEnvironment) -> GooglePayRepository = { DefaultGooglePayRepository(context, it, logger, errorReporter) }
}

object GooglePayLauncherModule_ProvideGooglePayRepositoryFactoryFactory {
    @JvmStatic
    fun create(
        module: GooglePayLauncherModule,
        context: Provider<Context>,
        logger: Provider<Logger>,
        errorReporter: Provider<RealErrorReporter>,
    ): Factory<(GooglePayEnvironment) -> GooglePayRepository> =
        Factory { module.provideGooglePayRepositoryFactory(context.get(), logger.get(), errorReporter.get()) }
}
