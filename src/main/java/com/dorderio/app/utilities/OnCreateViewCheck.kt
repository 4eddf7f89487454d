/*
 * Sets the billing helper's checkedOnline flag when the connectivity check succeeds, and otherwise
 * leaves it unchanged.
 */
package com.dorderio.app.utilities

import com.dorderio.app.Dorderio

class OnCreateViewCheck(
    private val iab: SubscriptionIab
) {

    suspend operator fun invoke() {
        if (Dorderio.connectivityChecker.check())
            iab.checkedOnline = true
    }
}
