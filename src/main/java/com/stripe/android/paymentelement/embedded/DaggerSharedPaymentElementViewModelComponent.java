/*
 * Builds the object graph behind SharedPaymentElementViewModel from a Context and a
 * SavedStateHandle supplied through a builder. The component implementation creates its chain of
 * providers once, in its constructor, and then hands out a new view model on every getViewModel
 * call. Providers wrapped with DoubleCheck keep their first instance for the life of the
 * component, while unwrapped ones create a new object on every get. Link support comes from a
 * nested component that a provider builds on demand. That component reuses the parent's logger,
 * API repository, error reporter and analytics providers and adds its own cached Link services per
 * LinkConfiguration. Inside each initialize method the order of assignments matters, because a
 * factory captures the provider field values that exist when it is created.
 */
package com.stripe.android.paymentelement.embedded;

import android.content.Context;
import android.content.res.Resources;

import androidx.lifecycle.SavedStateHandle;

import com.stripe.android.PaymentConfiguration;
import com.stripe.android.core.Logger;
import com.stripe.android.core.injection.CoreCommonModule;
import com.stripe.android.core.injection.CoreCommonModule_ProvideLocaleFactory;
import com.stripe.android.core.injection.CoreCommonModule_ProvideLoggerFactory;
import com.stripe.android.core.networking.AnalyticsRequestFactory;
import com.stripe.android.core.networking.DefaultAnalyticsRequestExecutor;
import com.stripe.android.core.networking.DefaultAnalyticsRequestExecutor_Factory;
import com.stripe.android.core.utils.RealUserFacingLogger;
import com.stripe.android.core.utils.RealUserFacingLogger_Factory;
import com.stripe.android.googlepaylauncher.GooglePayEnvironment;
import com.stripe.android.googlepaylauncher.GooglePayRepository;
import com.stripe.android.googlepaylauncher.injection.GooglePayLauncherModule;
import com.stripe.android.googlepaylauncher.injection.GooglePayLauncherModule_ProvideGooglePayRepositoryFactoryFactory;
import com.stripe.android.link.LinkConfiguration;
import com.stripe.android.link.RealLinkConfigurationCoordinator;
import com.stripe.android.link.RealLinkConfigurationCoordinator_Factory;
import com.stripe.android.link.account.DefaultLinkAccountManager;
import com.stripe.android.link.account.DefaultLinkAccountManager_Factory;
import com.stripe.android.link.account.LinkAccountManager;
import com.stripe.android.link.account.LinkStore;
import com.stripe.android.link.account.LinkStore_Factory;
import com.stripe.android.link.analytics.DefaultLinkEventsReporter;
import com.stripe.android.link.analytics.DefaultLinkEventsReporter_Factory;
import com.stripe.android.link.analytics.LinkEventsReporter;
import com.stripe.android.link.injection.LinkComponent;
import com.stripe.android.link.injection.LinkInlineSignupAssistedViewModelFactory;
import com.stripe.android.link.injection.LinkInlineSignupAssistedViewModelFactory_Impl;
import com.stripe.android.link.injection.LinkModule_Companion_ProvideConsumersApiServiceFactory;
import com.stripe.android.link.repositories.LinkApiRepository;
import com.stripe.android.link.repositories.LinkApiRepository_Factory;
import com.stripe.android.link.repositories.LinkRepository;
import com.stripe.android.link.ui.inline.InlineSignupViewModel_Factory;
import com.stripe.android.lpmfoundations.luxe.LpmRepository_Factory;
import com.stripe.android.networking.PaymentAnalyticsRequestFactory;
import com.stripe.android.networking.PaymentAnalyticsRequestFactory_Factory;
import com.stripe.android.networking.StripeApiRepository;
import com.stripe.android.networking.StripeApiRepository_Factory;
import com.stripe.android.payments.core.analytics.RealErrorReporter;
import com.stripe.android.payments.core.analytics.RealErrorReporter_Factory;
import com.stripe.android.paymentsheet.PaymentSheet;
import com.stripe.android.paymentsheet.PrefsRepository;
import com.stripe.android.paymentsheet.analytics.DefaultEventReporter;
import com.stripe.android.paymentsheet.analytics.DefaultEventReporter_Factory;
import com.stripe.android.paymentsheet.model.PaymentSelection;
import com.stripe.android.paymentsheet.repositories.CustomerApiRepository;
import com.stripe.android.paymentsheet.repositories.CustomerApiRepository_Factory;
import com.stripe.android.paymentsheet.repositories.RealElementsSessionRepository;
import com.stripe.android.paymentsheet.repositories.RealElementsSessionRepository_Factory;
import com.stripe.android.paymentsheet.state.DefaultLinkAccountStatusProvider;
import com.stripe.android.paymentsheet.state.DefaultLinkAccountStatusProvider_Factory;
import com.stripe.android.paymentsheet.state.DefaultPaymentElementLoader;
import com.stripe.android.paymentsheet.state.DefaultPaymentElementLoader_Factory;
import com.stripe.android.repository.ConsumersApiService;
import com.stripe.android.ui.core.elements.ExternalPaymentMethodsRepository;
import com.stripe.android.ui.core.elements.ExternalPaymentMethodsRepository_Factory;
import com.stripe.android.uicore.image.StripeImageLoader;

import dagger.internal.DaggerGenerated;
import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import kotlin.jvm.functions.Function0;


import java.util.Locale;

import kotlin.jvm.functions.Function1;

/**
 * Holds only the static builder entry point and the nested implementation classes, so the outer
 * class is never instantiated.
 */
@DaggerGenerated
public final class DaggerSharedPaymentElementViewModelComponent {
    private DaggerSharedPaymentElementViewModelComponent() {
    }

    /**
     * Returns a new Builder on each call, so two builders never share state. Both context and
     * savedStateHandle must be set before build.
     */
    public static SharedPaymentElementViewModelComponent.Builder builder() {
        return new Builder();
    }

    /**
     * Collects the two runtime inputs the graph cannot create itself and turns them into a
     * component.
     */
    public static final class Builder implements SharedPaymentElementViewModelComponent.Builder {
        private Context context;

        private SavedStateHandle savedStateHandle;

        @Override
        public Builder context(Context context) {
            // Rejects null right away with a NullPointerException, so an unset value and a null
            // one are caught at different points.
            this.context = Preconditions.checkNotNull(context);
            return this;
        }

        @Override
        public Builder savedStateHandle(SavedStateHandle savedStateHandle) {
            this.savedStateHandle = Preconditions.checkNotNull(savedStateHandle);
            return this;
        }

        @Override
        public SharedPaymentElementViewModelComponent build() {
            // A setter that was never called makes build throw IllegalStateException. Because
            // savedStateHandle is checked first, a builder missing both values reports the
            // SavedStateHandle.
            Preconditions.checkBuilderRequirement(savedStateHandle, SavedStateHandle.class);
            Preconditions.checkBuilderRequirement(context, Context.class);
            // New module instances are made for every build, so components built separately share
            // no cached objects.
            return new SharedPaymentElementViewModelComponentImpl(new GooglePayLauncherModule(), new CoreCommonModule(), savedStateHandle, context);
        }

        private Builder() {
        }
    }

    /**
     * Owns every provider field. The Link component reads its parent's fields directly, which is
     * why they are package-visible rather than private.
     */
    public static final class SharedPaymentElementViewModelComponentImpl implements SharedPaymentElementViewModelComponent {
        private final Context context;

        private final SavedStateHandle savedStateHandle;

        /**
         * A reference to this instance that is passed to each LinkComponentBuilder, so Link
         * components can reach the parent's providers.
         */
        private final SharedPaymentElementViewModelComponentImpl sharedPaymentElementViewModelComponentImpl = this;

        private Provider<Context> contextProvider;

        private Provider<Function0<String>> providePublishableKeyProvider;

        private Provider<PaymentConfiguration> providePaymentConfigurationProvider;

        private Provider<Logger> provideLoggerProvider;

        private Provider<StripeApiRepository> stripeApiRepositoryProvider;

        private Provider<RealElementsSessionRepository> realElementsSessionRepositoryProvider;

        private Provider<PaymentAnalyticsRequestFactory> paymentAnalyticsRequestFactoryProvider;

        private Provider<DefaultAnalyticsRequestExecutor> defaultAnalyticsRequestExecutorProvider;

        private Provider<CustomerApiRepository> customerApiRepositoryProvider;

        private Provider<DefaultEventReporter> defaultEventReporterProvider;

        private Provider<AnalyticsRequestFactory> provideAnalyticsRequestFactoryProvider;

        private Provider<RealErrorReporter> realErrorReporterProvider;

        private Provider<RealLinkConfigurationCoordinator> realLinkConfigurationCoordinatorProvider;

        private Provider<LinkComponent.Builder> linkComponentBuilderProvider;

        private Provider<DefaultLinkAccountStatusProvider> defaultLinkAccountStatusProvider;

        private Provider<LinkStore> linkStoreProvider;

        private Provider<ExternalPaymentMethodsRepository> externalPaymentMethodsRepositoryProvider;

        private Provider<RealUserFacingLogger> realUserFacingLoggerProvider;

        /**
         * A provider of a function rather than of a repository: the Google Pay environment is
         * chosen when the function is invoked, not when the graph is built.
         */
        private Provider<Function1<GooglePayEnvironment, GooglePayRepository>> provideGooglePayRepositoryFactoryProvider;

        private Provider<DefaultPaymentElementLoader> defaultPaymentElementLoaderProvider;

        private Provider<StripeImageLoader> provideStripeImageLoaderProvider;

        /**
         * Like the Google Pay factory, it yields a function, so a PrefsRepository is made for
         * whichever CustomerConfiguration is passed in at call time.
         */
        private Provider<Function1<PaymentSheet.CustomerConfiguration, PrefsRepository>> providePrefsRepositoryFactoryProvider;

        private Provider<Function0<String>> provideStripeAccountIdProvider;

        private Provider<Locale> provideLocaleProvider;

        /**
         * Stores context and savedStateHandle before initialize runs, because the private
         * view-model helper methods read these fields directly instead of going through providers.
         */
        private SharedPaymentElementViewModelComponentImpl(GooglePayLauncherModule googlePayLauncherModuleParam,
                CoreCommonModule coreCommonModuleParam, SavedStateHandle savedStateHandleParam,
                Context contextParam) {

            this.context = contextParam;
            this.savedStateHandle = savedStateHandleParam;
            initialize(googlePayLauncherModuleParam, coreCommonModuleParam, savedStateHandleParam, contextParam);
        }

        // The casts to BaseProvider select the factory overloads that take the base provider type.
        @SuppressWarnings({"unchecked", "rawtypes"})
        private void initialize(final GooglePayLauncherModule googlePayLauncherModuleParam,
                final CoreCommonModule coreCommonModuleParam, final SavedStateHandle savedStateHandleParam,
                final Context contextParam) {
            // Wraps the single Context so every dependent factory gets that same object from get.
            this.contextProvider = InstanceFactory.create(contextParam);
            this.providePrefsRepositoryFactoryProvider = SharedPaymentElementViewModelModule_Companion_ProvidePrefsRepositoryFactoryFactory.create(contextProvider, SharedPaymentElementViewModelModule_Companion_IoContextFactory.create());
            // The logger is cached, so all consumers share one instance, including the Link
            // component's consumers service, repository and events reporter.
            this.provideLoggerProvider = DoubleCheck.provider(CoreCommonModule_ProvideLoggerFactory.create(coreCommonModuleParam, SharedPaymentElementViewModelModule_Companion_ProvideEnabledLoggingFactory.create()));
            this.defaultAnalyticsRequestExecutorProvider = DefaultAnalyticsRequestExecutor_Factory.create(provideLoggerProvider, SharedPaymentElementViewModelModule_Companion_IoContextFactory.create());
            // Not cached: each get runs the configuration lookup again with the wrapped Context,
            // and the analytics, publishable-key and account-id providers built from it do the
            // same.
            this.providePaymentConfigurationProvider = SharedPaymentElementViewModelModule_Companion_ProvidePaymentConfigurationFactory.create(contextProvider);
            this.provideAnalyticsRequestFactoryProvider = SharedPaymentElementViewModelModule_Companion_ProvideAnalyticsRequestFactoryFactory.create(contextProvider, providePaymentConfigurationProvider);
            this.realErrorReporterProvider = RealErrorReporter_Factory.create((javax.inject.Provider) defaultAnalyticsRequestExecutorProvider, provideAnalyticsRequestFactoryProvider);
            this.provideGooglePayRepositoryFactoryProvider = GooglePayLauncherModule_ProvideGooglePayRepositoryFactoryFactory.create(googlePayLauncherModuleParam, contextProvider, provideLoggerProvider, (javax.inject.Provider) realErrorReporterProvider);
            // Must be assigned before the analytics request factory and StripeApiRepository
            // factories below, which capture this field's value when they are created.
            this.providePublishableKeyProvider = SharedPaymentElementViewModelModule_Companion_ProvidePublishableKeyFactory.create(providePaymentConfigurationProvider);
            this.paymentAnalyticsRequestFactoryProvider = PaymentAnalyticsRequestFactory_Factory.create(contextProvider, providePublishableKeyProvider, SharedPaymentElementViewModelModule_Companion_ProvideProductUsageTokensFactory.create());
            // Unscoped, so the elements session repository and every Link component's API
            // repository each get their own StripeApiRepository from get.
            this.stripeApiRepositoryProvider = StripeApiRepository_Factory.create(contextProvider, providePublishableKeyProvider, SharedPaymentElementViewModelModule_Companion_IoContextFactory.create(), SharedPaymentElementViewModelModule_Companion_ProvideProductUsageTokensFactory.create(), paymentAnalyticsRequestFactoryProvider, (javax.inject.Provider) defaultAnalyticsRequestExecutorProvider, provideLoggerProvider);
            this.realElementsSessionRepositoryProvider = RealElementsSessionRepository_Factory.create(stripeApiRepositoryProvider, providePaymentConfigurationProvider, SharedPaymentElementViewModelModule_Companion_IoContextFactory.create());
            // Cached, so one CustomerApiRepository serves the loader for the life of this
            // component.
            this.customerApiRepositoryProvider = DoubleCheck.provider(CustomerApiRepository_Factory.create((javax.inject.Provider) stripeApiRepositoryProvider, providePaymentConfigurationProvider, provideLoggerProvider, (javax.inject.Provider) realErrorReporterProvider, SharedPaymentElementViewModelModule_Companion_IoContextFactory.create(), SharedPaymentElementViewModelModule_Companion_ProvideProductUsageTokensFactory.create()));
            // The event reporter is cached. It shares the unscoped analytics executor and request
            // factory providers, so its own dependencies are made once, when it is first created.
            this.defaultEventReporterProvider = DoubleCheck.provider(DefaultEventReporter_Factory.create(SharedPaymentElementViewModelModule_Companion_ProvideEventReporterModeFactory.create(), (javax.inject.Provider) defaultAnalyticsRequestExecutorProvider, paymentAnalyticsRequestFactoryProvider, SharedPaymentElementViewModelModule_Companion_ProvideDurationProviderFactory.create(), SharedPaymentElementViewModelModule_Companion_IoContextFactory.create()));
            // Each get returns a new LinkComponentBuilder tied to this component. Every
            // LinkComponent built from it therefore has its own cached Link services, while it
            // still shares the parent's cached logger, customer repository and locale.
            this.linkComponentBuilderProvider = new Provider<LinkComponent.Builder>() {
                @Override
                public LinkComponent.Builder get() {
                    return new LinkComponentBuilder(SharedPaymentElementViewModelComponentImpl.this.sharedPaymentElementViewModelComponentImpl);
                }
            };
            // Cached, so every user of the coordinator shares one instance and the single Link
            // builder provider it was given.
            this.realLinkConfigurationCoordinatorProvider = DoubleCheck.provider(RealLinkConfigurationCoordinator_Factory.create(linkComponentBuilderProvider));
            // Unscoped, but it wraps the cached coordinator. Each new status provider therefore
            // still reaches the same coordinator.
            this.defaultLinkAccountStatusProvider = DefaultLinkAccountStatusProvider_Factory.create(realLinkConfigurationCoordinatorProvider);
            // The Link store is cached and built only from the Context, so every loader use sees
            // the same store.
            this.linkStoreProvider = DoubleCheck.provider(LinkStore_Factory.create(contextProvider));
            this.externalPaymentMethodsRepositoryProvider = ExternalPaymentMethodsRepository_Factory.create((javax.inject.Provider) realErrorReporterProvider);
            this.realUserFacingLoggerProvider = RealUserFacingLogger_Factory.create(contextProvider);
            // The loader is cached, so every view model returned by getViewModel shares one
            // loader. It also shares the cached customer repository, event reporter and Link store
            // behind it, while unscoped inputs such as the elements session repository are made
            // once, at the loader's first creation.
            this.defaultPaymentElementLoaderProvider = DoubleCheck.provider(DefaultPaymentElementLoader_Factory.create(providePrefsRepositoryFactoryProvider, provideGooglePayRepositoryFactoryProvider, (javax.inject.Provider) realElementsSessionRepositoryProvider, (javax.inject.Provider) customerApiRepositoryProvider, LpmRepository_Factory.create(), provideLoggerProvider, (javax.inject.Provider) defaultEventReporterProvider, (javax.inject.Provider) realErrorReporterProvider, SharedPaymentElementViewModelModule_Companion_IoContextFactory.create(), (javax.inject.Provider) defaultLinkAccountStatusProvider, linkStoreProvider, externalPaymentMethodsRepositoryProvider, (javax.inject.Provider) realUserFacingLoggerProvider, SharedPaymentElementViewModelModule_Companion_ProvideCVCRecollectionHandlerFactory.create()));
            // Cached, so icon loaders created per view model all use one image loader.
            this.provideStripeImageLoaderProvider = DoubleCheck.provider(SharedPaymentElementViewModelModule_Companion_ProvideStripeImageLoaderFactory.create(contextProvider));
            this.provideStripeAccountIdProvider = SharedPaymentElementViewModelModule_Companion_ProvideStripeAccountIdFactory.create(providePaymentConfigurationProvider);
            // The locale is read once on first get and then kept for the life of this component,
            // including for Link API repositories created later.
            this.provideLocaleProvider = DoubleCheck.provider(CoreCommonModule_ProvideLocaleFactory.create(coreCommonModuleParam));
        }

        /**
         * Every call makes a new view model with a new configuration handler and display-data
         * factory. Only the cached loader and image loader behind them are reused.
         */
        @Override
        public SharedPaymentElementViewModel getViewModel() {
            return new SharedPaymentElementViewModel(defaultEmbeddedConfigurationHandler(), paymentOptionDisplayDataFactory());
        }

        private Resources resources() {
            // Looked up from the stored Context on every call, with no caching in this component.
            return SharedPaymentElementViewModelModule_Companion_ProvideResourcesFactory.provideResources(context);
        }

        private PaymentSelection.IconLoader iconLoader() {
            // Creates a new icon loader per call, pairing fresh Resources with the component's one
            // cached image loader.
            return new PaymentSelection.IconLoader(resources(), provideStripeImageLoaderProvider.get());
        }

        private PaymentOptionDisplayDataFactory paymentOptionDisplayDataFactory() {
            // Receives the same Context the builder was given, alongside a new icon loader.
            return new PaymentOptionDisplayDataFactory(iconLoader(), context);
        }

        private DefaultEmbeddedConfigurationHandler defaultEmbeddedConfigurationHandler() {
            // Passes the shared loader and the exact SavedStateHandle from the builder, so every
            // handler built by this component reads and writes that one handle.
            return new DefaultEmbeddedConfigurationHandler(defaultPaymentElementLoaderProvider.get(), savedStateHandle);
        }
    }

    /**
     * Created only by the parent's Link builder provider. It carries the parent reference and
     * needs a LinkConfiguration before build.
     */
    public static final class LinkComponentBuilder implements LinkComponent.Builder {
        private final SharedPaymentElementViewModelComponentImpl sharedPaymentElementViewModelComponentImpl;

        private LinkConfiguration configuration;

        private LinkComponentBuilder(
                SharedPaymentElementViewModelComponentImpl sharedPaymentElementViewModelComponentImplParam) {

            this.sharedPaymentElementViewModelComponentImpl = sharedPaymentElementViewModelComponentImplParam;
        }

        @Override
        public LinkComponentBuilder configuration(LinkConfiguration configuration) {
            // A null configuration fails here with a NullPointerException instead of at build.
            this.configuration = Preconditions.checkNotNull(configuration);
            return this;
        }

        @Override
        public LinkComponent build() {
            // Throws IllegalStateException if configuration was never set. Otherwise each build
            // makes a new LinkComponentImpl, so cached Link services are kept per built component,
            // not shared across configurations.
            Preconditions.checkBuilderRequirement(configuration, LinkConfiguration.class);
            return new LinkComponentImpl(sharedPaymentElementViewModelComponentImpl, configuration);
        }
    }

    /**
     * Adds Link-specific services on top of the parent component. It reads the parent's provider
     * fields directly and caches its own bindings for its lifetime.
     */
    public static final class LinkComponentImpl extends LinkComponent {
        private final LinkConfiguration configuration;

        private final SharedPaymentElementViewModelComponentImpl sharedPaymentElementViewModelComponentImpl;

        private final LinkComponentImpl linkComponentImpl = this;

        private Provider<LinkConfiguration> configurationProvider;

        private Provider<ConsumersApiService> provideConsumersApiServiceProvider;

        private Provider<LinkApiRepository> linkApiRepositoryProvider;

        private Provider<LinkRepository> bindLinkRepositoryProvider;

        private Provider<DefaultLinkEventsReporter> defaultLinkEventsReporterProvider;

        private Provider<LinkEventsReporter> bindLinkEventsReporterProvider;

        private Provider<DefaultLinkAccountManager> defaultLinkAccountManagerProvider;

        private Provider<LinkAccountManager> bindLinkAccountManagerProvider;

        private InlineSignupViewModel_Factory inlineSignupViewModelProvider;

        private Provider<LinkInlineSignupAssistedViewModelFactory> linkInlineSignupAssistedViewModelFactoryProvider;

        private LinkComponentImpl(
                SharedPaymentElementViewModelComponentImpl sharedPaymentElementViewModelComponentImplParam,
                LinkConfiguration configurationParam) {

            this.sharedPaymentElementViewModelComponentImpl = sharedPaymentElementViewModelComponentImplParam;
            this.configuration = configurationParam;
            initialize(configurationParam);
        }

        /**
         * Reads parent provider fields, so the parent's initialize must have finished. That holds
         * because the Link builder provider only exists after the parent is constructed.
         */
        @SuppressWarnings({"unchecked", "rawtypes"})
        private void initialize(LinkConfiguration configurationParam) {
            // Uses the configuration field, which the constructor assigned before calling
            // initialize, so it holds the same value as the parameter.
            this.configurationProvider = InstanceFactory.create(configuration);
            // Cached per Link component and built from the parent's shared logger plus an IO
            // context.
            this.provideConsumersApiServiceProvider = DoubleCheck.provider(LinkModule_Companion_ProvideConsumersApiServiceFactory.create(sharedPaymentElementViewModelComponentImpl.provideLoggerProvider, SharedPaymentElementViewModelModule_Companion_IoContextFactory.create()));
            // Combines the parent's publishable key, account id, StripeApiRepository, locale and
            // error reporter with this component's own consumers service. The factory itself is
            // unscoped.
            this.linkApiRepositoryProvider = LinkApiRepository_Factory.create(sharedPaymentElementViewModelComponentImpl.providePublishableKeyProvider, sharedPaymentElementViewModelComponentImpl.provideStripeAccountIdProvider, sharedPaymentElementViewModelComponentImpl.stripeApiRepositoryProvider, provideConsumersApiServiceProvider, SharedPaymentElementViewModelModule_Companion_IoContextFactory.create(), sharedPaymentElementViewModelComponentImpl.provideLocaleProvider, sharedPaymentElementViewModelComponentImpl.realErrorReporterProvider);
            // Caching happens at the interface binding: the first LinkRepository request creates
            // one LinkApiRepository that later requests reuse. The raw cast lets the concrete
            // provider serve the interface type.
            this.bindLinkRepositoryProvider = DoubleCheck.provider((Provider) linkApiRepositoryProvider);
            this.defaultLinkEventsReporterProvider = DefaultLinkEventsReporter_Factory.create(sharedPaymentElementViewModelComponentImpl.defaultAnalyticsRequestExecutorProvider, sharedPaymentElementViewModelComponentImpl.paymentAnalyticsRequestFactoryProvider, sharedPaymentElementViewModelComponentImpl.realErrorReporterProvider, SharedPaymentElementViewModelModule_Companion_IoContextFactory.create(), sharedPaymentElementViewModelComponentImpl.provideLoggerProvider, SharedPaymentElementViewModelModule_Companion_ProvideDurationProviderFactory.create());
            // Same pattern as the repository binding: one DefaultLinkEventsReporter is created on
            // first use and returned for every later LinkEventsReporter request.
            this.bindLinkEventsReporterProvider = DoubleCheck.provider((Provider) defaultLinkEventsReporterProvider);
            // Depends on the cached repository and events reporter bindings, so every account
            // manager built from this factory talks to the same repository and reporter.
            this.defaultLinkAccountManagerProvider = DefaultLinkAccountManager_Factory.create(configurationProvider, bindLinkRepositoryProvider, bindLinkEventsReporterProvider, sharedPaymentElementViewModelComponentImpl.realErrorReporterProvider);
            // Cached, so the account manager getter and the inline signup view models both see one
            // account manager per Link component.
            this.bindLinkAccountManagerProvider = DoubleCheck.provider((Provider) defaultLinkAccountManagerProvider);
            // Kept as a concrete factory rather than a Provider because it is wrapped in an
            // assisted factory below, which supplies the remaining constructor arguments at call
            // time.
            this.inlineSignupViewModelProvider = InlineSignupViewModel_Factory.create(configurationProvider, bindLinkAccountManagerProvider, bindLinkEventsReporterProvider, sharedPaymentElementViewModelComponentImpl.provideLoggerProvider);
            // The resulting provider hands out the assisted factory. Each view model it creates
            // gets this component's configuration, cached account manager and events reporter, and
            // the parent logger.
            this.linkInlineSignupAssistedViewModelFactoryProvider = LinkInlineSignupAssistedViewModelFactory_Impl.createFactoryProvider(inlineSignupViewModelProvider);
        }

        @Override
        public LinkAccountManager getLinkAccountManager$link_release() {
            // Returns the same cached account manager on every call for this Link component.
            return bindLinkAccountManagerProvider.get();
        }

        @Override
        public LinkInlineSignupAssistedViewModelFactory getInlineSignupViewModelFactory$link_release() {
            // Delegates to the assisted factory provider built in initialize, which wraps the
            // inline signup factory.
            return linkInlineSignupAssistedViewModelFactoryProvider.get();
        }

        @Override
        public LinkConfiguration getConfiguration$link_release() {
            // Returns the configuration given to the Link builder, unchanged.
            return configuration;
        }
    }
}
