/*
 * Decides whether a purchase action should run. When online, it first stores flavour on the
 * billing helper. A subscriber whose subscription is cancelled or on hold, or who is retaining
 * while retainingSubscriber() returns null, still gets the action. Any other subscriber is marked
 * unlocked instead of running the action. With no connection the flow is ended; otherwise the
 * action runs.
 */
package com.dorderio.app.utilities

import com.dorderio.app.fragments.library.logDebug

class IfNotUnlockedCheck(
    private val iab: SubscriptionIab,
    private val action: () -> Unit
) {
    suspend operator fun invoke(online: Boolean) {
        if (online)
            iab.userFlavor = flavour

        // Being offline always counts as not subscribed, so only the connection branch or the
        // final fallback can match when online is false.
        val isSubscribed = online && iab.isSubscribed
        when {
            isSubscribed && iab.cancelledSubscriptions.isNotEmpty() -> {
                logDebug(iab.logTag, " check subscription cancelled, executing action")

                action()
            }

            isSubscribed && iab.accountHolds.isNotEmpty() -> {
                logDebug(iab.logTag, " check account hold, executing action")

                action()
            }

            isSubscribed && iab.isRetainingSubscriber && iab.retainingSubscriber() == null -> {
                logDebug(iab.logTag, " check retaining subscriber, executing action")

                action()
            }

            // This is reached only after the three earlier subscribed cases fail, so branch order
            // decides which subscribers still get the action.
            isSubscribed -> {
                logDebug(iab.logTag, " check already unlocked, cancelling action")

                iab.toolbarActivity.showProgress()
                iab.setUnlockedState(true)
            }

            // true when there is no connection
            checkConnection(iab.toolbarActivity) -> {
                logDebug(iab.logTag, " check no connection, cancelling action")

                iab.finishFlow()
            }

            else -> {
                logDebug(iab.logTag, " check locked, executing action")

                action()
            }
        }
    }
}
