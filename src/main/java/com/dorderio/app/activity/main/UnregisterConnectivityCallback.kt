/*
 * Unregisters the given network callback from the connectivity manager of the context, undoing
 * EditorNetworkCallback's registration.
 */
package com.dorderio.app.activity.main

import android.content.Context
import android.net.ConnectivityManager

import com.dorderio.core.util.connectivityManager

fun unregisterConnectivityCallback(applicationContext: Context, networkCallback: ConnectivityManager.NetworkCallback) {
    applicationContext.connectivityManager.unregisterNetworkCallback(networkCallback)
}
