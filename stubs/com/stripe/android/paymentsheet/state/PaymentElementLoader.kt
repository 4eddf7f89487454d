// Stand-in for the payment SDK (its version that the payment element factories were generated for is not served):
// only the types and members those factories call.
package com.stripe.android.paymentsheet.state

import com.stripe.android.core.Logger
import com.stripe.android.core.utils.RealUserFacingLogger
import com.stripe.android.googlepaylauncher.GooglePayEnvironment
import com.stripe.android.googlepaylauncher.GooglePayRepository
import com.stripe.android.link.RealLinkConfigurationCoordinator
import com.stripe.android.link.account.LinkStore
import com.stripe.android.lpmfoundations.luxe.LpmRepository
import com.stripe.android.payments.core.analytics.RealErrorReporter
import com.stripe.android.paymentsheet.PaymentSheet
import com.stripe.android.paymentsheet.PrefsRepository
import com.stripe.android.paymentsheet.analytics.DefaultEventReporter
import com.stripe.android.paymentsheet.cvcrecollection.CvcRecollectionHandler
import com.stripe.android.paymentsheet.repositories.CustomerApiRepository
import com.stripe.android.paymentsheet.repositories.RealElementsSessionRepository
import com.stripe.android.ui.core.elements.ExternalPaymentMethodsRepository
import dagger.internal.Factory
import javax.inject.Provider
import kotlin.coroutines.CoroutineContext

/**
 * Holds its coordinator but, unlike the SDK's provider, cannot be asked for a Link account status.
 */
class DefaultLinkAccountStatusProvider(val linkConfigurationCoordinator: RealLinkConfigurationCoordinator)

object DefaultLinkAccountStatusProvider_Factory {
    @JvmStatic
    fun create(linkConfigurationCoordinator: Provider<RealLinkConfigurationCoordinator>): Factory<DefaultLinkAccountStatusProvider> =
        Factory { DefaultLinkAccountStatusProvider(linkConfigurationCoordinator.get()) }
}

/**
 * Declares no members, whereas the SDK's loader interface declares the load call that produces the
 * payment element's state.
 */
interface PaymentElementLoader

/**
 * Only keeps its dependencies and has no load method, so it fetches no session, customer or
 * payment method.
 */
class DefaultPaymentElementLoader(
    val prefsRepositoryFactory: (PaymentSheet.CustomerConfiguration?) -> PrefsRepository,
    val googlePayRepositoryFactory: (GooglePayEnvironment) -> GooglePayRepository,
    val elementsSessionRepository: RealElementsSessionRepository,
    val customerRepository: CustomerApiRepository,
    val lpmRepository: LpmRepository,
    val logger: Logger,
    val eventReporter: DefaultEventReporter,
    val errorReporter: RealErrorReporter,
    val workContext: CoroutineContext,
    val accountStatusProvider: DefaultLinkAccountStatusProvider,
    val linkStore: LinkStore,
    val externalPaymentMethodsRepository: ExternalPaymentMethodsRepository,
    val userFacingLogger: RealUserFacingLogger,
    val cvcRecollectionHandler: CvcRecollectionHandler,
) : PaymentElementLoader

object DefaultPaymentElementLoader_Factory {
    @JvmStatic
    @JvmSuppressWildcards
    fun create(
        prefsRepositoryFactory: Provider<(PaymentSheet.CustomerConfiguration?) -> PrefsRepository>,
        googlePayRepositoryFactory: Provider<(GooglePayEnvironment) -> GooglePayRepository>,
        elementsSessionRepository: Provider<RealElementsSessionRepository>,
        customerRepository: Provider<CustomerApiRepository>,
        lpmRepository: Provider<LpmRepository>,
        logger: Provider<Logger>,
        eventReporter: Provider<DefaultEventReporter>,
        errorReporter: Provider<RealErrorReporter>,
        workContext: Provider<CoroutineContext>,
        accountStatusProvider: Provider<DefaultLinkAccountStatusProvider>,
        linkStore: Provider<LinkStore>,
        externalPaymentMethodsRepository: Provider<ExternalPaymentMethodsRepository>,
        userFacingLogger: Provider<RealUserFacingLogger>,
        cvcRecollectionHandler: Provider<CvcRecollectionHandler>,
    ): Factory<DefaultPaymentElementLoader> = Factory {
        DefaultPaymentElementLoader(
            prefsRepositoryFactory.get(), googlePayRepositoryFactory.get(), elementsSessionRepository.get(),
            customerRepository.get(), lpmRepository.get(), logger.get(), eventReporter.get(), errorReporter.get(),
            workContext.get(), accountStatusProvider.get(), linkStore.get(), externalPaymentMethodsRepository.get(),
            userFacingLogger.get(), cvcRecollectionHandler.get(),
        )
    }
}
