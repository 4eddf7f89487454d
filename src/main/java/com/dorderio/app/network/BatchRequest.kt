/*
 * Sends one or more API calls and returns the per-call responses together with an overall
 * response. A single call goes straight through execute, with its payload turned into a request
 * body by type. Several calls are packed into a JSON array of sub-requests, each carrying its own
 * id, URL, method, headers and body, and posted to business/batch in one request. The server's
 * array is then read in order, and each entry's body is kept as parsed JSON or as text.
 */
package com.dorderio.app.network

import com.dorderio.app.AppConfig
import com.dorderio.app.utilities.*
import com.dorderio.core.util.*
import com.dorderio.core.util.ErrorReporter
import java.util.concurrent.CancellationException
import okhttp3.Credentials
import okhttp3.FormBody
import okhttp3.Request
import okhttp3.RequestBody
import okio.Buffer
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener

suspend fun ApiImpl.batchApiRequest(
    calls: List<Triple<String, MethodType, Any?>>,
    baseUrl: String,
    doNotAppendCredentials: Boolean,
    parseErrorResponse: Boolean,
    ignore403: Boolean
): Pair<List<ApiResponse<*>>, ApiResponse<*>> {
    // Empty input makes no network call: the list is empty and the overall status is 207.
    if (calls.isEmpty()) return Pair(listOf(), ApiResponse<Any?>(null, 207))

    val response = if (calls.size == 1) {
        val call = calls.first()
        // GET requests never send a body, and null or Unit means no body; a payload of any other
        // type is sent as its string.
        val body = if (call.second == MethodType.GET || call.third == null || call.third == Unit) null
        else when (call.third) {
            is JSONObject -> jsonObjectBody(call.third as JSONObject)
            is JSONArray -> jsonArrayBody(call.third as JSONArray)
            is FormBody -> call.third as FormBody
            else -> textBody(call.third.toString())
        }
        val response = execute(
            env = baseUrl, endpoint = call.first, method = call.second, params = body,
            doNotAppendCredentials = doNotAppendCredentials,
            parseErrorResponse = parseErrorResponse, ignore403 = ignore403,
            additionalHeaders = if (call.second == MethodType.GET && call.third is JSONObject) {
                // A JSONObject passed with a GET request carries the request headers
                { builder: Request.Builder ->
                    val headers = call.third as JSONObject
                    for (key in headers.keys()) builder.addHeader(key, headers.optString(key))
                }
            } else null
        )
        val status = response.code
        // The overall status copies the call's status only for 403 or 5xx, so a 404 or a 200 both
        // give 207 and the real code is seen only in the list.
        return Pair(
            listOf(response),
            ApiResponse<Any?>(null, if (status == 403 || status >= 500) status else 207)
        )
    } else {
        val batchCalls = JSONArray()
        val fuuid = accessToken()
        val auuid = userToken()
        val buuid = userHash()
        val locale = localeTag(userLocale())
        val appName = currentAppName()
        // Sub-requests are numbered from 0 in call order.
        var id = 0
        // One cookie string is shared by every sub-request; the flavour part is added only when
        // flavour is non-empty.
        val cookie = "mobile=android; user_token=$auuid; user_hash=$buuid; ver=1.4.2; locale=$locale; app_name=$appName${if (flavour.isNotEmpty()) "; flavour=$flavour" else ""}"
        val userAgent = userAgentHeader()
        val authorization =
            if (fuuid != null)
                // Only these two base URLs get the Bearer scheme; any other base URL sends the
                // same token as Basic, and without a token the user token and hash become basic
                // credentials.
                if (baseUrl == AppConfig.altApiBaseUrl || baseUrl == AppConfig.authBaseUrl) "Bearer $fuuid"
                else "Basic $fuuid"
            else
                Credentials.basic(auuid, buuid)

        for ((url, method, params) in calls) {
            batchCalls.put(
                jsonObject()
                    .put("id", id++)
                    .put("url", baseUrl + url).put("method", httpMethodName(method))
                    .put("headers", JSONObject().apply {
                        put("Cookie", cookie)
                        put("User-Agent", userAgent)
                        if (!doNotAppendCredentials) put("Authorization", authorization)
                        // A RequestBody declares its own media type, JSON payloads get
                        // jsonMediaType, and other payloads send no content-type.
                        if (params is RequestBody) put("content-type", params.contentType())
                        else if (params is JSONObject || params is JSONArray) put("content-type", jsonMediaType)
                    }).apply {
                        if (params != null && params != Unit)
                            // A RequestBody is written out as UTF-8 text; anything else uses
                            // toString, so JSON is embedded as a string.
                            put("body", if (params is RequestBody) requestBodyText(params) else params.toString())
                    }
            )
        }

        execute(
            env = baseUrl, endpoint = "business/batch", method = MethodType.POST,
            params = jsonArrayBody(batchCalls), doNotAppendCredentials = doNotAppendCredentials,
            parseErrorResponse = parseErrorResponse, ignore403 = ignore403
        )
    }

    // Only the batch path reaches this point.
    val batches = response.data as JSONArray?
    return if (batches != null) {
        val list = mutableListOf<ApiResponse<*>>()
        var id = 0
        mapObjectsTo(batches, list) { responseJson ->
            val status = responseJson.getInt("status")
            // Entries are matched to calls by position, not by their id field.
            val (url, method, _) = calls[id++]
            var result: Any? = null

            // Non-2xx bodies are parsed only when parseErrorResponse is set; otherwise the result
            // stays null.
            if (parseErrorResponse || status in 200..299) {
                responseJson.stringOrNull("body")?.let { body ->
                    try {
                        // A body that parses to an object or array is kept as that value; a scalar
                        // such as "42" stays the raw string.
                        result = JSONTokener(body).nextValue().takeIf { it is JSONObject || it is JSONArray } ?: body
                    } catch (cancellation: CancellationException) {
                        throw cancellation
                    } catch (t: Throwable) {
                        // If parsing fails, the result stays null and the failure is reported;
                        // when resultDescription also fails, that error is logged and "Invalid
                        // result" is used instead.
                        val description = try {
                            resultDescription(body)
                        } catch (ee: Throwable) {
                            if (ee is CancellationException) throw ee

                            ErrorReporter.logException(6, ee)
                            "Invalid result"
                        }
                        ErrorReporter.reportException(Exception("$url $method: $description", t))
                    }
                }
            }

            ApiResponse<Any?>(result, status)
        }
        Pair(list, response)
    } else Pair(calls.map { ApiResponse<Any?>(null, response.code) }, response)
}

/**
 * Writes the body into an in-memory buffer and reads it back as UTF-8.
 */
private fun requestBodyText(body: RequestBody): String {
    val buffer = Buffer()
    body.writeTo(buffer)
    return buffer.readUtf8()
}
