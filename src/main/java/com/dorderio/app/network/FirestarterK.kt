package com.dorderio.app.network

import com.dorderio.app.utilities.userPrefs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.joinAll

/** Requests sent and forgotten in [scope]; [ensureReady] waits until those already started are done. */
class FirestarterK private constructor() {
    companion object {
        private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

        suspend fun ensureReady() {
            scope.coroutineContext[Job]!!.children.toList().joinAll()
        }
    }
}

/** When the user last signed in (0 when unknown). */
fun lastSignInTime(): Long = userPrefs().getLong("prefsKeyLastSignInTime", 0L)
