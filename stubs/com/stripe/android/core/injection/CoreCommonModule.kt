// Stand-in for the payment SDK (its version that the payment element factories were generated for is not served):
// only the types and members those factories call.
package com.stripe.android.core.injection

import com.stripe.android.core.Logger
import dagger.internal.Factory
import java.util.Locale
import javax.inject.Provider

class CoreCommonModule {
    fun provideLogger(enableLogging: Boolean) = Logger(enableLogging)

    fun provideLocale(): Locale = Locale.getDefault()
}

object CoreCommonModule_ProvideLoggerFactory {
    @JvmStatic
    fun create(module: CoreCommonModule, enableLoggingProvider: Provider<Boolean>): Factory<Logger> =
        Factory { module.provideLogger(enableLoggingProvider.get()) }
}

object CoreCommonModule_ProvideLocaleFactory {
    @JvmStatic
    fun create(module: CoreCommonModule): Factory<Locale> = Factory { module.provideLocale() }
}
