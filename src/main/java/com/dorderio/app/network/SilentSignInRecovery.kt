/*
 * Handles silent sign-in recovery by calling logOut on the context with the RECOVER log-out flow.
 */
package com.dorderio.app.network

import android.content.Context
import com.dorderio.app.utilities.LogOutFlow
import com.dorderio.app.utilities.logOut

suspend fun recoverSilentSignIn(context: Context) {
    context.logOut(LogOutFlow.RECOVER)
}
