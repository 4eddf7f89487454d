/*
 * For new users, refreshes the session first. For signed-in users who are not premium and have no
 * pending payment, it then reloads payment and repository data behind a progress dialog.
 */
package com.dorderio.app.utilities

import android.app.Activity
import com.dorderio.app.Dorderio

suspend fun SessionListener.refreshUserData(firstActivity: Activity, isSignedIn: Boolean) {
    if (isNewUser())
        refreshSession(firstActivity)

    if (isSignedIn && !isPremiumUser() && !hasPendingPayment()) {
        firstActivity.showProgressDialog()
        Dorderio.paymentRepository.refresh()
        Dorderio.repository.fetch()
        // The dialog is hidden only after both suspending refreshes return.
        firstActivity.hideProgress()
    }
}
