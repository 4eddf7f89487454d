// Stand-in for the payment SDK (its version that the payment element factories were generated for is not served):
// only the types and members those factories call.
package com.stripe.android.link.account

import android.content.Context
import com.stripe.android.link.LinkConfiguration
import com.stripe.android.link.analytics.LinkEventsReporter
import com.stripe.android.link.repositories.LinkRepository
import com.stripe.android.payments.core.analytics.RealErrorReporter
import dagger.internal.Factory
import javax.inject.Provider

interface LinkAccountManager

class DefaultLinkAccountManager(
    val config: LinkConfiguration,
    val linkRepository: LinkRepository,
    val linkEventsReporter: LinkEventsReporter,
    val errorReporter: RealErrorReporter,
) : LinkAccountManager

object DefaultLinkAccountManager_Factory {
    @JvmStatic
    fun create(
        config: Provider<LinkConfiguration>,
        linkRepository: Provider<LinkRepository>,
        linkEventsReporter: Provider<LinkEventsReporter>,
        errorReporter: Provider<RealErrorReporter>,
    ): Factory<DefaultLinkAccountManager> =
        Factory { DefaultLinkAccountManager(config.get(), linkRepository.get(), linkEventsReporter.get(), errorReporter.get()) }
}

class LinkStore(val context: Context)

object LinkStore_Factory {
    @JvmStatic
    fun create(context: Provider<Context>): Factory<LinkStore> = Factory { LinkStore(context.get()) }
}
