package com.dorderio.app.network

import com.dorderio.app.utilities.Analytics
import com.dorderio.core.util.ErrorReporter
import java.util.concurrent.CancellationException
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener

/**
 * Data is null when the body is missing, empty or unparseable. The status always comes from the
 * OkHttp response.
 */
suspend fun ApiImpl.execute(
    env: String,             // Parameter for the server base URL
    endpoint: String,        // Parameter for the API endpoint
    method: MethodType,      // Parameter for the HTTP method
    params: RequestBody?,    // Parameter for the request body
    cookies: ((Request.Builder) -> Unit)? = null,
    additionalHeaders: ((Request.Builder) -> Unit)? = null,
    doNotAppendCredentials: Boolean,
    parseErrorResponse: Boolean,
    ignore403: Boolean,
    doubleTimeouts: Boolean = false,
    grabRedirectUrl: Boolean = false,
): ApiResponse<Any?> {
    // Log the request method and URL
    Analytics.logColored("$env$endpoint $method", "#26A69A")

    // Perform the request using callEndpoint
    val (raw, okHttpResponse) = callEndpoint(
        params, method, env, endpoint, cookies,
        additionalHeaders, doNotAppendCredentials, parseErrorResponse,
        ignore403, doubleTimeouts,
    )

    // Handle different scenarios based on the response
    return when {
        raw == null -> {
            // Handle unsuccessful or empty response
            ErrorReporter.log("new api - OkHTTP Response unsuccessful or empty: $endpoint $method")
            ErrorReporter.log("new api - status code: ${okHttpResponse.code} : $endpoint $method")
            buildResponse(null, method, env, endpoint, okHttpResponse)
        }

        raw.isEmpty() -> {
            // Handle empty response content
            ErrorReporter.log("No content in response for: $endpoint $method")
            buildResponse(null, method, env, endpoint, okHttpResponse)
        }

        // Checked after the empty checks, so the URL is returned only when the body had content.
        grabRedirectUrl -> {
            // Handle redirect URL grabbing if enabled
            buildResponse(okHttpResponse.request.url, method, env, endpoint, okHttpResponse)
        }

        else -> {
            // Parse the JSON response content
            val raw2 = try {
                // Top-level strings or numbers fall back to the raw text.
                JSONTokener(raw).nextValue().takeIf { it is JSONObject || it is JSONArray } ?: raw
            } catch (cancellation: CancellationException) {
                // Rethrown so cancellation propagates instead of becoming null data.
                throw cancellation
            } catch (_: Throwable) {
                // Malformed JSON gives null data instead of throwing, and the status is still
                // passed on.
                null
            }

            buildResponse(raw2, method, env, endpoint, okHttpResponse)
        }
    }
}
