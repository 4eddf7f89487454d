/*
 * Tests digital signing under Robolectric in three ways: a timestamp request to a local
 * `TimestampServer`, an HTTP error from a hand-made socket server, and signing refused without a
 * licence. The `options` helper builds the `SignerOptions` that all three tests pass in. A null
 * URL gives null metadata, so no timestamp is requested.
 */
package com.pspdfkit.internal.signatures

import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.pspdfkit.exceptions.InvalidPSPDFKitLicenseException
import com.pspdfkit.forms.SignatureFormField
import com.pspdfkit.internal.model.InternalPdfDocument
import com.pspdfkit.signatures.DigitalSignatureMetadata
import com.pspdfkit.signatures.SignerOptions
import com.pspdfkit.signatures.timestamp.TimestampData
import java.net.InetAddress
import java.net.ServerSocket
import java.security.MessageDigest
import kotlin.concurrent.thread
import kotlinx.coroutines.runBlocking
import org.bouncycastle.cms.CMSSignedData
import org.bouncycastle.tsp.TimeStampToken
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import timestampserver.TimestampServer

@RunWith(RobolectricTestRunner::class)
class DigitalSigningTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    /**
     * The signer options wrap a field named "Signature1" on a one-page `InternalPdfDocument` and
     * an empty list. Metadata is set only when `url` is non-null; the second test relies on that
     * null case to expect a null token.
     */
    private fun options(url: String?) = SignerOptions(
        SignatureFormField("Signature1", InternalPdfDocument(1)), emptyList(),
        url?.let { DigitalSignatureMetadata(TimestampData(it)) },
    )

    @Test
    fun timestampIsRequestedFromTheServerAndMatchesTheSignedData() {
        // `use` closes the server after the block, even when an assertion fails.
        TimestampServer().use { server ->
            val token = runBlocking { timestampCoroutine(options(server.url), "signed bytes".toByteArray(), app) }!!
            // The returned bytes are read as CMS signed data and then as an RFC 3161 timestamp
            // token, whose info carries the message imprint and the policy.
            val info = TimeStampToken(CMSSignedData(token)).timeStampInfo
            // The imprint must equal the SHA-256 digest of exactly the bytes passed to
            // `timestampCoroutine`, so the server stamped the hash of the signed data.
            assertArrayEquals(MessageDigest.getInstance("SHA-256").digest("signed bytes".toByteArray()), info.messageImprintDigest)
            assertEquals(TimestampServer.POLICY, info.policy.id)
        }
    }

    @Test
    fun timestampFailsOnAnHttpErrorAndIsSkippedWithoutTimestampData() {
        // Port 0 lets the OS choose a free port, and the server binds to loopback only; the thread
        // below accepts just one connection.
        val socket = ServerSocket(0, 1, InetAddress.getLoopbackAddress())
        // A daemon thread means a blocked `accept` cannot keep the JVM running.
        thread(isDaemon = true) {
            socket.accept().use { client ->
                val input = client.getInputStream()
                // The server waits for the first request bytes, gives the rest 50 ms to arrive,
                // then discards them, so the reply comes after the request.
                while (input.available() == 0) Thread.sleep(5)
                Thread.sleep(50)
                input.skip(input.available().toLong())
                // `Content-Length: 0` and `Connection: close` give an empty-bodied 503 that the
                // client can read to the end.
                client.getOutputStream().write("HTTP/1.1 503 Unavailable\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".toByteArray())
            }
        }
        val url = "http://${socket.inetAddress.hostAddress}:${socket.localPort}/"
        // The failure must surface as a `RuntimeException` whose message includes the status code.
        val error = assertThrows(RuntimeException::class.java) {
            runBlocking { timestampCoroutine(options(url), byteArrayOf(1), app) }
        }
        assertTrue(error.message!!.contains("503"))
        socket.close()
        // With the socket closed and no timestamp data, the call is expected to return null rather
        // than fail.
        assertNull(runBlocking { timestampCoroutine(options(null), byteArrayOf(1), app) })
    }

    @Test
    fun signingIsRefusedWithoutTheDigitalSignatureLicence() {
        var failure: Throwable? = null
        var signed = false
        // The signing callback returns the data unchanged; only the failure callback is expected
        // to fire.
        SigningManagerInternal.signDocument(app, options(null), { data, _ -> data }, { failure = it }, { signed = true })
        // Results arrive through the main looper, so the loop idles the Robolectric main looper
        // every 5 ms for up to 5 seconds. It stops early once a failure is recorded.
        val end = System.currentTimeMillis() + 5000
        while (failure == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        assertTrue(failure is InvalidPSPDFKitLicenseException)
        assertEquals(false, signed)
    }
}
