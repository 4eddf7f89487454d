/* Stand-in for the PDF SDK's native engine (the engine can't be had here): builds RFC-3161 timestamp requests (DER, through BouncyCastle) and checks the server's answers against them. */
package com.pspdfkit.internal.jni

import android.util.Base64
import java.math.BigInteger
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import org.bouncycastle.tsp.TSPAlgorithms
import org.bouncycastle.tsp.TimeStampRequest
import org.bouncycastle.tsp.TimeStampRequestGenerator
import org.bouncycastle.tsp.TimeStampResponse

data class NativeTimestampAuthorityInfo(val url: String, val username: String, val password: String)

class NativeDigitalSignatureError(val errorMessage: String)

class NativeDigitalSignatureBinaryResult private constructor(val value: ByteArray?, val error: NativeDigitalSignatureError?) {
    val hasError: Boolean get() = error != null

    companion object {
        fun success(value: ByteArray) = NativeDigitalSignatureBinaryResult(value, null)
        fun failure(message: String) = NativeDigitalSignatureBinaryResult(null, NativeDigitalSignatureError(message))
    }
}

object NativeTimestamper {
    /** Requests waiting for their answer, by process id. */
    private val pending = ConcurrentHashMap<String, TimeStampRequest>()
    private val random = SecureRandom()

    /**
     * A timestamp query for the SHA-256 imprint of [signedData], as JSON:
     * `{url, contentType, token (process id), requestData (Base64 DER)}`.
     */
    @JvmStatic
    fun generateTimestampRequest(authority: NativeTimestampAuthorityInfo, signedData: ByteArray, requestCertificates: Boolean): String {
        val generator = TimeStampRequestGenerator().apply { setCertReq(requestCertificates) }
        val imprint = MessageDigest.getInstance("SHA-256").digest(signedData)
        val request = generator.generate(TSPAlgorithms.SHA256, imprint, BigInteger(64, random))
        val processId = UUID.randomUUID().toString()
        pending[processId] = request
        return buildJsonObject {
            put("url", authority.url)
            put("contentType", "application/timestamp-query")
            put("token", processId)
            put("requestData", Base64.encodeToString(request.encoded, Base64.NO_WRAP))
        }.toString()
    }

    /** Checks the server's answer (`{timestampProcessId, statusCode, data (Base64)}`) against its request; the value is the DER timestamp token. */
    @JvmStatic
    fun deserializeTimestampToken(json: String): NativeDigitalSignatureBinaryResult {
        val fields = Json.parseToJsonElement(json).jsonObject
        val request = pending.remove(fields.getValue("timestampProcessId").jsonPrimitive.content)
            ?: return NativeDigitalSignatureBinaryResult.failure("Unknown timestamp process.")
        val statusCode = fields.getValue("statusCode").jsonPrimitive.int
        if (statusCode != 200) {
            return NativeDigitalSignatureBinaryResult.failure("The timestamp server answered HTTP $statusCode.")
        }
        return try {
            val response = TimeStampResponse(Base64.decode(fields.getValue("data").jsonPrimitive.content, Base64.DEFAULT))
            response.validate(request)
            val token = response.timeStampToken
                ?: return NativeDigitalSignatureBinaryResult.failure("No timestamp token: ${response.statusString}")
            NativeDigitalSignatureBinaryResult.success(token.encoded)
        } catch (e: Exception) {
            NativeDigitalSignatureBinaryResult.failure("Invalid timestamp response: ${e.message}")
        }
    }
}
