package com.dorderio.app.network

import android.os.Handler
import android.os.Looper
import com.dorderio.app.Dorderio
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import okhttp3.RequestBody
import org.json.JSONArray
import org.json.JSONObject

/** Whether [status] means the server could not be reached (no answer, or a gateway that timed out). */
fun isConnectionError(status: Int): Boolean = status == 0 || status == 408 || status == 504

/**
 * The screens' calls to the REST server. A call that gets no answer comes back with status 0
 * ([ApiResponse.networkError]).
 */
class Repository(private val api: ApiImpl = ApiImpl(Dorderio.instance)) {

    /** Calls [path] of [apiUrl] with [body]; the answer's JSON (2xx only) and status. */
    suspend fun request(path: String, body: RequestBody? = null, apiUrl: String, method: MethodType = MethodType.POST): ApiResponse<Any?> =
        try {
            api.execute(apiUrl, path, method, body, doNotAppendCredentials = false, parseErrorResponse = false, ignore403 = false)
        } catch (e: IOException) {
            ApiResponse(null, 0)
        }

    /**
     * Sends [calls] together: one answer per call, and the batch's own answer, whose status is 207
     * (multi-status) once the calls were made, also when a single call went without the batch endpoint.
     */
    suspend fun batch(calls: List<Triple<String, MethodType, JSONObject>>, apiUrl: String): Pair<List<ApiResponse<JSONObject>>, ApiResponse<JSONArray>> =
        try {
            val (responses, whole) = api.batchApiRequest(calls, apiUrl, false, false, false)
            val each = responses.map { ApiResponse(it.result as? JSONObject, it.status) }
            each to if (calls.size == 1 && !whole.networkError) ApiResponse(JSONArray().put(whole.result), 207)
            else ApiResponse(whole.result as? JSONArray, whole.status)
        } catch (e: IOException) {
            calls.map { ApiResponse<JSONObject>(null, 0) } to ApiResponse(null, 0)
        }
}

/**
 * A request sent and forgotten: the call to [path] runs in the background and [callback] gets its
 * answer on the main thread.
 */
class FirestarterK<T>(path: String, body: RequestBody?, apiUrl: String, method: MethodType, callback: (ApiResponse<T>) -> Unit) {
    init {
        scope.launch {
            val response = Repository().request(path, body, apiUrl, method)
            @Suppress("UNCHECKED_CAST")
            val typed = ApiResponse(response.result as? T, response.status)
            Handler(Looper.getMainLooper()).post { callback(typed) }
        }
    }

    companion object {
        private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    }
}
