// Stand-in for the payment SDK (its version that the payment element factories were generated for is not served):
// only the types and members those factories call.
package com.stripe.android.link.ui.inline

import com.stripe.android.core.Logger
import com.stripe.android.link.LinkConfiguration
import com.stripe.android.link.account.LinkAccountManager
import com.stripe.android.link.analytics.LinkEventsReporter
import javax.inject.Provider

/** The providers that each inline sign-up view model of one Link graph is made from. */
class InlineSignupViewModel_Factory(
    val config: Provider<LinkConfiguration>,
    val linkAccountManager: Provider<LinkAccountManager>,
    val linkEventsReporter: Provider<LinkEventsReporter>,
    val logger: Provider<Logger>,
) {
    companion object {
        @JvmStatic
        fun create(
            config: Provider<LinkConfiguration>,
            linkAccountManager: Provider<LinkAccountManager>,
            linkEventsReporter: Provider<LinkEventsReporter>,
            logger: Provider<Logger>,
        ) = InlineSignupViewModel_Factory(config, linkAccountManager, linkEventsReporter, logger)
    }
}
