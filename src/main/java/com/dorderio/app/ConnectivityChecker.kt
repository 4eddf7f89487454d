package com.dorderio.app

import android.content.Context
import android.net.ConnectivityManager
import kotlinx.coroutines.delay

/** Tells whether the device currently has a connected network. */
class ConnectivityChecker(private val context: Context) {
    @Suppress("DEPRECATION")
    suspend fun check(): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return manager.activeNetworkInfo?.isConnected == true
    }

    /** Suspends until the device has a connected network. */
    suspend fun awaitConnectivity() {
        while (!check()) delay(1000)
    }
}
