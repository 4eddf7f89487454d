// Stand-in for the payment SDK (its version that the payment element factories were generated for is not served):
// only the types and members those factories call.
package com.stripe.android.paymentelement.embedded

import android.content.Context
import android.content.res.Resources
import com.stripe.android.PaymentConfiguration
import com.stripe.android.core.networking.AnalyticsRequestFactory
import com.stripe.android.core.utils.DurationProvider
import com.stripe.android.paymentsheet.DefaultPrefsRepository
import com.stripe.android.paymentsheet.PaymentSheet
import com.stripe.android.paymentsheet.PrefsRepository
import com.stripe.android.paymentsheet.analytics.EventReporter
import com.stripe.android.paymentsheet.cvcrecollection.CvcRecollectionHandler
import com.stripe.android.uicore.image.StripeImageLoader
import javax.inject.Provider
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers

/**
 * Unlike the SDK's Dagger module, this interface has no Module or Provides annotations, so Dagger
 * binds none of these functions; each one is only called directly.
 */
interface SharedPaymentElementViewModelModule {
    companion object {
        fun ioContext(): CoroutineContext = Dispatchers.IO

        fun provideAnalyticsRequestFactory(
            context: Context,
            paymentConfiguration: Provider<PaymentConfiguration>,
        ) = AnalyticsRequestFactory(context.packageName) { paymentConfiguration.get().publishableKey }

        fun provideCVCRecollectionHandler() = CvcRecollectionHandler()

        fun provideDurationProvider() = DurationProvider()

        fun provideEnabledLogging() = false

        fun provideEventReporterMode() = EventReporter.Mode.Embedded

        fun providePaymentConfiguration(appContext: Context) = PaymentConfiguration.getInstance(appContext)

        fun providePrefsRepositoryFactory(
            appContext: Context,
            workContext: CoroutineContext,
        ): (PaymentSheet.CustomerConfiguration?) -> PrefsRepository = { customerConfig ->
            DefaultPrefsRepository(appContext, customerConfig?.id, workContext)
        }

        fun provideProductUsageTokens() = setOf("EmbeddedPaymentElement")

        fun providePublishableKey(paymentConfiguration: Provider<PaymentConfiguration>): () -> String =
            { paymentConfiguration.get().publishableKey }

        fun provideStripeAccountId(paymentConfiguration: Provider<PaymentConfiguration>): () -> String? =
            { paymentConfiguration.get().stripeAccountId }

        fun provideResources(context: Context): Resources = context.resources

        fun provideStripeImageLoader(context: Context) = StripeImageLoader(context)
    }
}
