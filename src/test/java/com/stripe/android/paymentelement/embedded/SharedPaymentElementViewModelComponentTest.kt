/*
 * Checks the dependency graph built by DaggerSharedPaymentElementViewModelComponent and several of
 * its generated factories. The tests ask the component for view models and walk from each one's
 * configuration handler into its payment element loader, comparing instances. This shows what is
 * held once per component, what is made anew per request, and what a Link graph built for one
 * configuration shares with the parent graph. Other tests check that the builder needs both a
 * context and a SavedStateHandle, that the publishable key and account id are read from
 * PaymentConfiguration at call time, and that factories pass on the providers they are created
 * with.
 */
package com.stripe.android.paymentelement.embedded

import android.content.Context
import androidx.lifecycle.SavedStateHandle
import androidx.test.core.app.ApplicationProvider
import com.stripe.android.PaymentConfiguration
import com.stripe.android.link.LinkConfiguration
import com.stripe.android.link.account.DefaultLinkAccountManager
import com.stripe.android.link.injection.LinkInlineSignupAssistedViewModelFactory_Impl
import com.stripe.android.link.repositories.LinkApiRepository
import com.stripe.android.paymentelement.confirmation.ConfirmationModule_Companion_ProvidesBacsMandateConfirmationLauncherFactoryFactory
import com.stripe.android.paymentsheet.DefaultPrefsRepository
import com.stripe.android.paymentsheet.PaymentSheet
import com.stripe.android.paymentsheet.model.PaymentSelection
import com.stripe.android.paymentsheet.state.DefaultPaymentElementLoader
import com.stripe.android.paymentsheet.state.PaymentElementLoader
import com.stripe.android.uicore.image.StripeImageLoader
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SharedPaymentElementViewModelComponentTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    /**
     * Each call builds a fresh component, with both required builder inputs set.
     */
    private fun component(handle: SavedStateHandle = SavedStateHandle()) =
        DaggerSharedPaymentElementViewModelComponent.builder().context(context).savedStateHandle(handle).build()

    /**
     * The handler exposes the loader as the PaymentElementLoader interface, so the cast is needed
     * to reach the default loader's dependencies.
     */
    private fun SharedPaymentElementViewModel.loader() = configurationHandler.paymentElementLoader as DefaultPaymentElementLoader

    @Test
    fun componentMakesEachViewModelFromTheOneLoaderAndImageLoaderItHolds() {
        val handle = SavedStateHandle()
        val component = component(handle)
        // Two requests on one component give two configuration handlers that wrap the same loader
        // and image loader. The handler is made anew per request while those two are held once per
        // component.
        val first = component.viewModel
        val second = component.viewModel

        assertNotSame(first.configurationHandler, second.configurationHandler)
        assertSame(handle, first.configurationHandler.savedStateHandle)
        assertSame(first.loader(), second.loader())
        assertSame(context.resources, first.paymentOptionDisplayDataFactory.iconLoader.resources)
        assertSame(context, first.paymentOptionDisplayDataFactory.context)
        assertSame(first.paymentOptionDisplayDataFactory.iconLoader.imageLoader, second.paymentOptionDisplayDataFactory.iconLoader.imageLoader)
        // the logger is one per component, shared by everything that logs
        assertSame(first.loader().logger, first.loader().elementsSessionRepository.stripeRepository.logger)
        // A second component builds its own loader, so sharing stops at the component boundary.
        assertNotSame(first.loader(), component().viewModel.loader())
    }

    @Test
    fun builderRefusesToBuildWithoutContextOrSavedStateHandle() {
        // Leaving out either required input makes build throw instead of producing a graph.
        assertThrows(IllegalStateException::class.java) {
            DaggerSharedPaymentElementViewModelComponent.builder().context(context).build()
        }
        assertThrows(IllegalStateException::class.java) {
            DaggerSharedPaymentElementViewModelComponent.builder().savedStateHandle(SavedStateHandle()).build()
        }
    }

    @Test
    fun publishableKeyAndAccountIdAreReadFromTheConfigurationOnlyWhenAsked() {
        // the graph is built before the configuration exists
        val loader = component().viewModel.loader()
        // Initialising only after the loader exists still works, because the repository and error
        // reporter hold a provider function rather than a key. Each call reads the current
        // configuration.
        PaymentConfiguration.init(context, "pk_test_first", "acct_first")
        val stripeRepository = loader.elementsSessionRepository.stripeRepository
        assertEquals("pk_test_first", stripeRepository.publishableKeyProvider())
        assertEquals("pk_test_first", loader.errorReporter.analyticsRequestFactory.publishableKeyProvider())

        // Re-initialising without an account id changes what the same provider returns, and a Link
        // repository built afterwards gets null for the account id.
        PaymentConfiguration.init(context, "pk_test_second")
        assertEquals("pk_test_second", stripeRepository.publishableKeyProvider())
        val linkRepository = linkAccountManager(loader, LinkConfiguration("Shop")).linkRepository as LinkApiRepository
        assertNull(linkRepository.stripeAccountIdProvider())
    }

    /**
     * Builds a Link graph for one configuration from the coordinator's builder and takes its
     * account manager.
     */
    private fun linkAccountManager(loader: DefaultPaymentElementLoader, configuration: LinkConfiguration) =
        loader.accountStatusProvider.linkConfigurationCoordinator.linkComponentBuilder
            .configuration(configuration).build().`getLinkAccountManager$link_release`() as DefaultLinkAccountManager

    @Test
    fun eachLinkConfigurationGetsItsOwnLinkGraphOnTheSharedOne() {
        val loader = component().viewModel.loader()
        val builder = loader.accountStatusProvider.linkConfigurationCoordinator.linkComponentBuilder
        // Without a configuration, the Link builder refuses to build.
        assertThrows(IllegalStateException::class.java) { builder.build() }

        val shop = LinkConfiguration("Shop")
        val link = builder.configuration(shop).build()
        val manager = link.`getLinkAccountManager$link_release`() as DefaultLinkAccountManager
        assertSame(shop, link.`getConfiguration$link_release`())
        assertSame(shop, manager.config)
        // Within one Link graph the account manager is held once, so asking twice gives the same
        // instance. The inline signup factory's lazy providers reach that manager and its events
        // reporter, and the consumers API service uses the parent graph's logger.
        assertSame(manager, link.`getLinkAccountManager$link_release`())
        val signup = link.`getInlineSignupViewModelFactory$link_release`() as LinkInlineSignupAssistedViewModelFactory_Impl
        assertSame(manager, signup.delegateFactory.linkAccountManager.get())
        assertSame(manager.linkEventsReporter, signup.delegateFactory.linkEventsReporter.get())
        assertSame(loader.logger, (manager.linkRepository as LinkApiRepository).consumersApiService.logger)

        // A second configuration gets a separate Link graph with its own account manager.
        val other = builder.configuration(LinkConfiguration("Other")).build()
        assertNotSame(manager, other.`getLinkAccountManager$link_release`())
    }

    @Test
    fun factoriesProvideWhatTheModuleGivesForTheProvidersHandedIn() {
        // These factories are driven directly, with lambdas as providers, outside any component.
        assertSame(context.resources, SharedPaymentElementViewModelModule_Companion_ProvideResourcesFactory.create { context }.get())

        PaymentConfiguration.init(context, "pk_test_factory", "acct_factory")
        val configuration = SharedPaymentElementViewModelModule_Companion_ProvidePaymentConfigurationFactory.create { context }
        // The provided values are themselves functions, hence the extra call; they read the
        // configuration initialised just above.
        assertEquals("pk_test_factory", SharedPaymentElementViewModelModule_Companion_ProvidePublishableKeyFactory.create(configuration).get()())
        assertEquals("acct_factory", SharedPaymentElementViewModelModule_Companion_ProvideStripeAccountIdFactory.create(configuration).get()())

        val loader = object : PaymentElementLoader {}
        val handle = SavedStateHandle()
        val handler = DefaultEmbeddedConfigurationHandler_Factory.create({ loader }, { handle }).get()
        assertSame(loader, handler.paymentElementLoader)
        assertSame(handle, handler.savedStateHandle)

        val iconLoader = PaymentSelection.IconLoader(context.resources, StripeImageLoader(context))
        assertSame(iconLoader, PaymentOptionDisplayDataFactory_Factory.create({ iconLoader }, { context }).get().iconLoader)

        // The prefs factory gives a function from customer configuration to repository. A customer
        // yields its id and Dispatchers.IO as the work context, and null yields a repository with
        // no customer id.
        val prefs = SharedPaymentElementViewModelModule_Companion_ProvidePrefsRepositoryFactoryFactory
            .create({ context }, SharedPaymentElementViewModelModule_Companion_IoContextFactory.create()).get()
        val customer = prefs(PaymentSheet.CustomerConfiguration("cus_1", "ek_1")) as DefaultPrefsRepository
        assertEquals("cus_1", customer.customerId)
        assertSame(Dispatchers.IO, customer.workContext)
        assertNull((prefs(null) as DefaultPrefsRepository).customerId)
    }

    @Test
    fun factoriesWithoutInputsAreSharedSingletons() {
        // Factories without inputs return one shared instance from create(), and that instance's
        // get() yields a value.
        val bacs = ConfirmationModule_Companion_ProvidesBacsMandateConfirmationLauncherFactoryFactory.create()
        assertSame(bacs, ConfirmationModule_Companion_ProvidesBacsMandateConfirmationLauncherFactoryFactory.create())
        assertNotNull(bacs.get())
        assertSame(
            SharedPaymentElementViewModelModule_Companion_ProvideCVCRecollectionHandlerFactory.create(),
            SharedPaymentElementViewModelModule_Companion_ProvideCVCRecollectionHandlerFactory.create(),
        )
    }
}
