/*
 * Converts between Coil's network types and Ktor's HTTP client types. A NetworkRequest becomes an
 * HttpRequestBuilder with its URL, method, headers and body bytes. An HttpResponse becomes a
 * NetworkResponse with a copy of its status, timestamps, headers and fully read body. The three
 * one-line wrappers at the top only delegate to these conversions.
 */
package coil3.network.ktor2.internal

import coil3.network.NetworkHeaders
import coil3.network.NetworkRequest
import coil3.network.NetworkRequestBody
import coil3.network.NetworkResponse
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsChannel
import io.ktor.http.Headers
import io.ktor.http.HeadersBuilder
import io.ktor.http.HttpMethod
import io.ktor.http.takeFrom
import io.ktor.util.toByteArray
import okio.Buffer

internal suspend fun NetworkRequestBody.readByteArrayBody(): ByteArray = readByteArray()

internal suspend fun NetworkRequest.buildHttpRequest() = toHttpRequestBuilder()

internal suspend fun HttpResponse.fetchNetworkResponse(
    request: NetworkRequest,
) = toNetworkResponse(request)

internal suspend fun NetworkRequestBody.readByteArray(): ByteArray {
    val buffer = Buffer()
    writeTo(buffer)
    // Writing finishes before buffer.size is read, so every written byte is returned. An empty
    // body gives an empty array.
    return buffer.readByteArray(buffer.size)
}

internal fun appendHeaders(builder: HeadersBuilder, headers: NetworkHeaders) {
    for ((name, values) in headers.asMap()) {
        // appendAll keeps every value, so a name with several values gets several entries.
        builder.appendAll(name, values)
    }
}

internal suspend fun NetworkRequest.toHttpRequestBuilder(): HttpRequestBuilder =
    HttpRequestBuilder().apply {
        url.takeFrom(this@toHttpRequestBuilder.url)
        method = HttpMethod.parse(this@toHttpRequestBuilder.method)
        appendHeaders(headers, this@toHttpRequestBuilder.headers)
        // A null body returns from apply before setBody runs, which leaves the request without a
        // body.
        setBody(this@toHttpRequestBuilder.body?.readByteArray() ?: return@apply)
    }

internal fun Headers.toNetworkHeaders(): NetworkHeaders {
    val builder = NetworkHeaders.Builder()
    for ((name, values) in this.entries()) {
        builder.set(name, values)
    }
    return builder.build()
}

internal suspend fun HttpResponse.toNetworkResponse(
    request: NetworkRequest,
) = NetworkResponse(
    status.value,
    requestTime.timestamp,
    responseTime.timestamp,
    headers.toNetworkHeaders(),
    coil3.network.NetworkResponseBody(Buffer().write(bodyAsChannel().toByteArray())),
    this,
)
