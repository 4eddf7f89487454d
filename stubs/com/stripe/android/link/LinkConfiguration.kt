// Stand-in for the payment SDK (its version that the payment element factories were generated for is not served):
// only the types and members those factories call.
package com.stripe.android.link

import com.stripe.android.link.injection.LinkComponent
import dagger.internal.Factory
import javax.inject.Provider

class LinkConfiguration(val merchantName: String)

/** Holds the builder of the Link graph; each configuration gets its component from it. */
class RealLinkConfigurationCoordinator(val linkComponentBuilder: LinkComponent.Builder)

object RealLinkConfigurationCoordinator_Factory {
    @JvmStatic
    fun create(linkComponentBuilder: Provider<LinkComponent.Builder>): Factory<RealLinkConfigurationCoordinator> =
        Factory { RealLinkConfigurationCoordinator(linkComponentBuilder.get()) }
}
