/*
 * Logs the user out using the BAN flow.
 */
package com.dorderio.app.network

import com.dorderio.app.utilities.LogOutFlow
import com.dorderio.app.utilities.logOut

suspend fun ApiImpl.logOutOnBan() {
    logOut(context, LogOutFlow.BAN)
}
