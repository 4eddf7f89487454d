package com.dorderio.core.util

import android.util.Log
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/** Logs [e] at the android.util.Log [priority]. */
fun logException(priority: Int, e: Throwable) {
    Log.println(priority, "Dorderio", Log.getStackTraceString(e))
}

/** The dispatcher for background work. */
fun backgroundDispatcher(): CoroutineDispatcher = Dispatchers.Default
