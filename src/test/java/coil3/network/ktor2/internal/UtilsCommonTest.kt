/*
 * Checks the conversion between Coil's network request and response types and Ktor's request
 * builder and response, using a Ktor client on a mock engine so no socket is opened. One test
 * sends a converted request through the client and converts the reply back. The other inspects the
 * builder produced for a request that has no body.
 */
package coil3.network.ktor2.internal

import coil3.network.NetworkHeaders
import coil3.network.NetworkRequest
import coil3.network.NetworkRequestBody
import io.ktor.client.HttpClient
import io.ktor.client.engine.mock.MockEngine
import io.ktor.client.engine.mock.respond
import io.ktor.client.engine.mock.toByteArray
import io.ktor.client.request.request
import io.ktor.client.utils.EmptyContent
import io.ktor.http.HttpStatusCode
import io.ktor.http.headersOf
import io.ktor.utils.io.ByteReadChannel
import kotlinx.coroutines.runBlocking
import okio.Buffer
import okio.ByteString.Companion.encodeUtf8
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test

class UtilsCommonTest {
    /** The server echoes the method, the Accept values and the body back. */
    private val client = HttpClient(MockEngine { sent ->
        respond(
            ByteReadChannel(sent.body.toByteArray()),
            HttpStatusCode.Created,
            headersOf("X-Echo", listOf(sent.method.value) + sent.headers.getAll("Accept").orEmpty()),
        )
    })

    @Test
    fun coilRequestGoesOutThroughKtorAndTheResponseComesBackAsCoils() = runBlocking {
        // Two Accept values under one name check that repeated headers survive the conversion as
        // separate entries, in the order they were added.
        val request = NetworkRequest(
            url = "http://localhost/upload",
            method = "PUT",
            headers = NetworkHeaders.Builder().add("Accept", "image/png").add("Accept", "image/*").build(),
            body = NetworkRequestBody("picture".encodeUtf8()),
        )
        val ktorResponse = client.request(request.toHttpRequestBuilder())
        val response = ktorResponse.toNetworkResponse(request)

        assertEquals(201, response.code)
        // The mock puts the method first, so the expected list is PUT followed by both Accept
        // values in insertion order.
        assertEquals(listOf("PUT", "image/png", "image/*"), response.headers.getAll("X-Echo"))
        assertEquals(ktorResponse.requestTime.timestamp, response.requestMillis)
        assertSame(ktorResponse, response.delegate)
        val body = Buffer()
        // The mock responds with the echoed request bytes, so the converted body is expected to be
        // present; writing it into an okio Buffer reads the streamed content.
        response.body!!.writeTo(body)
        assertEquals("picture", body.readUtf8())
    }

    @Test
    fun requestWithoutBodyKeepsUrlMethodAndHeadersAndSendsNoBody() = runBlocking {
        val request = NetworkRequest("http://localhost/a?b=1", "HEAD", NetworkHeaders.Builder().set("Accept", "x").build())
        val builder = request.toHttpRequestBuilder()

        assertEquals("http://localhost/a?b=1", builder.url.buildString())
        assertEquals("HEAD", builder.method.value)
        // A request with no body is expected to map to Ktor's EmptyContent singleton, hence the
        // identity check.
        assertSame(EmptyContent, builder.body)
        assertEquals(listOf("x"), builder.headers.getAll("Accept"))
    }
}
