package com.dorderio.app.network

import android.content.Context
import com.dorderio.app.AppConfig
import com.dorderio.app.utilities.accessToken
import com.dorderio.app.utilities.currentAppName
import com.dorderio.app.utilities.flavour
import com.dorderio.app.utilities.localeTag
import com.dorderio.app.utilities.userAgentHeader
import com.dorderio.app.utilities.userHash
import com.dorderio.app.utilities.userLocale
import com.dorderio.app.utilities.userToken
import com.dorderio.core.util.ioContext
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.withContext
import okhttp3.Credentials
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONObject

enum class MethodType { GET, POST, PUT, PATCH, DELETE }

fun httpMethodName(method: MethodType): String = method.name

/** A server answer: the parsed body ([result]: JSONObject, JSONArray, text or null) and the HTTP status. */
data class ApiResponse<T>(val result: T?, val status: Int) {
    val data: T? get() = result
    val body: T? get() = result
    val code: Int get() = status
    val statusCode: Int get() = status
    val success: Boolean get() = status in 200..299
    /** No answer came: the server could not be reached. */
    val networkError: Boolean get() = status == 0
}

const val jsonMediaType = "application/json; charset=utf-8"

fun jsonObjectBody(json: JSONObject): RequestBody = json.toString().toRequestBody(jsonMediaType.toMediaType())

fun jsonArrayBody(json: JSONArray): RequestBody = json.toString().toRequestBody(jsonMediaType.toMediaType())

fun textBody(text: String): RequestBody = text.toRequestBody("text/plain; charset=utf-8".toMediaType())

/** A short description of a body that could not be parsed, for the error report. */
fun resultDescription(body: String): String = if (body.length > 200) body.take(200) + "…" else body

/** One call to the REST server at [AppConfig.apiBaseUrl] (or the base URL given). */
object ApiRequest {
    suspend fun request(
        api: ApiImpl,
        endpoint: String,
        baseUrl: String = AppConfig.apiBaseUrl,
        method: MethodType = MethodType.GET,
        params: Any? = null
    ): ApiResponse<*> =
        api.batchApiRequest(listOf(Triple(endpoint, method, params)), baseUrl, false, false, false).first.first()
}

/** The app's HTTP hop to its REST server: credentials, cookies and headers, the call, the raw answer. */
class ApiImpl(val context: Context) {
    private val client = OkHttpClient.Builder().connectTimeout(20, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).build()

    /**
     * Calls [env] + [endpoint]. The body text comes back when the call succeeded (or [parseErrorResponse]);
     * a 403 ends a banned session unless [ignore403], and a 401 on a call with credentials starts the
     * sign-in recovery.
     */
    suspend fun callEndpoint(
        params: RequestBody?,
        method: MethodType,
        env: String,
        endpoint: String,
        cookies: ((Request.Builder) -> Unit)?,
        additionalHeaders: ((Request.Builder) -> Unit)?,
        doNotAppendCredentials: Boolean,
        parseErrorResponse: Boolean,
        ignore403: Boolean,
        doubleTimeouts: Boolean
    ): Pair<String?, Response> {
        val builder = Request.Builder().url(env + endpoint)
            .method(method.name, params ?: if (method == MethodType.GET || method == MethodType.DELETE) null else textBody(""))
            .header("User-Agent", userAgentHeader())
        if (cookies != null) cookies(builder)
        else builder.header("Cookie", "mobile=android; user_token=${userToken()}; user_hash=${userHash()}; ver=1.4.2; " +
            "locale=${localeTag(userLocale())}; app_name=${currentAppName()}${if (flavour.isNotEmpty()) "; flavour=$flavour" else ""}")
        if (!doNotAppendCredentials) {
            val token = accessToken()
            builder.header("Authorization",
                if (token == null) Credentials.basic(userToken(), userHash())
                else if (env == AppConfig.fluerApiUrl || env == AppConfig.authBaseUrl) "Bearer $token" else "Basic $token")
        }
        additionalHeaders?.invoke(builder)
        val callClient = if (doubleTimeouts) client.newBuilder().connectTimeout(40, TimeUnit.SECONDS).readTimeout(60, TimeUnit.SECONDS).build() else client
        val (raw, response) = withContext(ioContext) {
            callClient.newCall(builder.build()).execute().use { response ->
                val text = response.body?.string()
                Pair(if (response.isSuccessful || parseErrorResponse) text else null, response)
            }
        }
        if (response.code == 403 && !ignore403) logOutOnBan()
        else if (response.code == 401 && !doNotAppendCredentials) recoverSilentSignIn(context)
        return Pair(raw, response)
    }

    fun buildResponse(raw: Any?, method: MethodType, env: String, endpoint: String, okHttpResponse: Response): ApiResponse<Any?> =
        ApiResponse(raw, okHttpResponse.code)
}
