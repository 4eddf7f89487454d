/*
 * Stand-in for the outside RFC-3161 timestamp server (none can be reached here). It answers on the loopback
 * address: it reads the HTTP POST of a DER timestamp query, and answers a granted timestamp response for that
 * query's imprint and nonce, signed with its own self-signed timestamping certificate (BouncyCastle).
 */
package timestampserver

import java.io.BufferedInputStream
import java.io.Closeable
import java.io.InputStream
import java.math.BigInteger
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.security.KeyPairGenerator
import java.security.cert.X509Certificate
import java.util.Date
import java.util.concurrent.atomic.AtomicLong
import kotlin.concurrent.thread
import org.bouncycastle.asn1.ASN1ObjectIdentifier
import org.bouncycastle.asn1.x500.X500Name
import org.bouncycastle.asn1.x509.ExtendedKeyUsage
import org.bouncycastle.asn1.x509.Extension
import org.bouncycastle.asn1.x509.KeyPurposeId
import org.bouncycastle.cert.jcajce.JcaCertStore
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder
import org.bouncycastle.tsp.TSPAlgorithms
import org.bouncycastle.tsp.TimeStampRequest
import org.bouncycastle.tsp.TimeStampResponseGenerator
import org.bouncycastle.tsp.TimeStampTokenGenerator

class TimestampServer : Closeable {
    /**
     * Port 0 lets the system pick a free port, which url reads back; binding to loopback means
     * only this device can reach it, unlike an outside timestamp authority.
     */
    private val socket = ServerSocket(0, 50, InetAddress.getLoopbackAddress())
    private val serial = AtomicLong(1)
    private val keyPair = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.generateKeyPair()

    /** The server's timestamping certificate. */
    val certificate: X509Certificate = run {
        val name = X500Name("CN=Loopback Timestamp Authority")
        val builder = JcaX509v3CertificateBuilder(name, BigInteger.ONE, Date(System.currentTimeMillis() - 60_000),
            Date(System.currentTimeMillis() + 86_400_000L), name, keyPair.public)
        // The certificate is self-signed, valid from a minute ago to a day ahead and critical for
        // timestamping only, so it chains to no authority a verifier already trusts.
        builder.addExtension(Extension.extendedKeyUsage, true, ExtendedKeyUsage(KeyPurposeId.id_kp_timeStamping))
        JcaX509CertificateConverter().getCertificate(builder.build(JcaContentSignerBuilder("SHA256withRSA").build(keyPair.private)))
    }

    val url: String get() = "http://${socket.inetAddress.hostAddress}:${socket.localPort}/tsa"

    init {
        thread(isDaemon = true, name = "timestamp-server") {
            while (!socket.isClosed) {
                val client = try { socket.accept() } catch (e: Exception) { break }
                client.use { answer(it) }
            }
        }
    }

    private fun answer(client: Socket) {
        val input = BufferedInputStream(client.getInputStream())
        val requestLine = readLine(input)
        val headers = generateSequence { readLine(input).takeIf { it.isNotEmpty() } }
            .associate { it.substringBefore(':').trim().lowercase() to it.substringAfter(':').trim() }
        val body = ByteArray(headers["content-length"]?.toInt() ?: 0)
        var read = 0
        while (read < body.size) {
            val n = input.read(body, read, body.size - read)
            if (n < 0) break
            read += n
        }
        // The Content-Type must equal application/timestamp-query exactly, so a value with
        // parameters gets 400; the path after POST is never checked.
        val (status, reply) = if (!requestLine.startsWith("POST ") ||
            headers["content-type"] != "application/timestamp-query") {
            "400 Bad Request" to ByteArray(0)
        } else try {
            "200 OK" to respond(TimeStampRequest(body))
        } catch (e: Exception) {
            "400 Bad Request" to ByteArray(0)
        }
        val out = client.getOutputStream()
        out.write(("HTTP/1.1 $status\r\nContent-Type: application/timestamp-reply\r\n" +
            "Content-Length: ${reply.size}\r\nConnection: close\r\n\r\n").toByteArray())
        out.write(reply)
        out.flush()
    }

    private fun respond(request: TimeStampRequest): ByteArray {
        val signer = JcaSimpleSignerInfoGeneratorBuilder().build("SHA256withRSA", keyPair.private, certificate)
        val digest = JcaDigestCalculatorProviderBuilder().build().get(
            org.bouncycastle.asn1.x509.AlgorithmIdentifier(org.bouncycastle.asn1.oiw.OIWObjectIdentifiers.idSHA1))
        val tokens = TimeStampTokenGenerator(signer, digest, ASN1ObjectIdentifier(POLICY))
        tokens.addCertificates(JcaCertStore(listOf(certificate)))
        val responses = TimeStampResponseGenerator(tokens, TSPAlgorithms.ALLOWED)
        return responses.generate(request, BigInteger.valueOf(serial.getAndIncrement()), Date()).encoded
    }

    private fun readLine(input: InputStream): String {
        val line = StringBuilder()
        while (true) {
            val c = input.read()
            if (c < 0 || c == '\n'.code) break
            if (c != '\r'.code) line.append(c.toChar())
        }
        return line.toString()
    }

    override fun close() = socket.close()

    companion object {
        const val POLICY = "1.2.3.4.1"
    }
}
