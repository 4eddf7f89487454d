package com.dorderio.app.network

import com.dorderio.app.utilities.userPrefs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch

/**
 * A request sent and forgotten: the call to [path] runs in the background [scope] and [callback] gets
 * its answer on the main thread; [ensureReady] waits until those already started are done.
 */
class FirestarterK<T>(path: String, body: okhttp3.RequestBody?, apiUrl: String, method: MethodType, callback: (ApiResponse<T>) -> Unit) {
    init {
        scope.launch {
            val response = Repository().request(path, body, apiUrl, method)
            @Suppress("UNCHECKED_CAST")
            val typed = ApiResponse(response.result as? T, response.status)
            android.os.Handler(android.os.Looper.getMainLooper()).post { callback(typed) }
        }
    }

    companion object {
        private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

        suspend fun ensureReady() {
            scope.coroutineContext[Job]!!.children.toList().joinAll()
        }
    }
}

/** When the user last signed in (0 when unknown). */
fun lastSignInTime(): Long = userPrefs().getLong("prefsKeyLastSignInTime", 0L)
