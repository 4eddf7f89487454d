package com.pspdfkit.internal.signatures.timestamps

import android.util.Base64
import com.pspdfkit.internal.jni.NativeDigitalSignatureBinaryResult
import com.pspdfkit.internal.jni.NativeTimestampAuthorityInfo
import com.pspdfkit.internal.jni.NativeTimestamper
import com.pspdfkit.signatures.timestamp.TimestampData
import java.io.File
import java.io.FileOutputStream
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.Response

/**
 * Performs the network call for the [TimestampRequest], posting the content of [tempFile].
 *
 * @param[this@executeNetworkCall] is a [TimestampRequest] returned by the native lib which holds data required for
 * executing the network call.
 * @param[tempFile] is the file required by the [TimestampRequest] to store the data used for the call.
 * @return the [Response] from the network call.
 */
internal fun TimestampRequest.executeNetworkCall(tempFile: File): Response {
    // The body streams the file when the request is sent, so requestData must already be written
    // to tempFile.
    val request = Request.Builder()
        .url(url)
        .post(tempFile.asRequestBody())
        .addHeader("Content-Type", contentType)
        .build()
    // Runs synchronously on the calling thread; the caller owns the returned Response and must
    // close it.
    return OkHttpClient().newCall(request).execute()
}

/**
 * Passes the timestamp token received from the network call to the native lib for deserialization.
 *
 * @param[responseCode] is the response status code
 * @param[timestampToken] is the string coming from the network call.
 * @return a [NativeDigitalSignatureBinaryResult] containing the result of the call.
 */
internal fun TimestampRequest.deserializeTimestampToken(
    responseCode: Int,
    timestampToken: String
): NativeDigitalSignatureBinaryResult =
    NativeTimestamper.deserializeTimestampToken(
        Json.encodeToString(
            DeserializeTimestampTokenRequest(
                timestampProcessId = token,
                statusCode = responseCode,
                data = timestampToken
            )
        )
    )

/**
 * Deletes any previous file called [this] if it exists.
 *
 * @param[dir] is the [File] that points to the directory where [this] is expected.
 * @return the [File] that is expected by [this]
 */
internal fun String.generateTempFile(dir: File) = File(dir, this).apply {
    // Only a File handle is returned; the file itself is created later, when request data is
    // written.
    if (exists()) {
        delete()
    }
}

/**
 * Generates a [TimestampRequest] from a [TimestampData].
 *
 * @param[signedData] is the byte array to be used for generating the [TimestampRequest]
 * @return the [TimestampRequest] generated from [this] and the parameters required.
 */
internal fun TimestampData.generateTimestampRequest(signedData: ByteArray): TimestampRequest =
    Json.decodeFromString(
        NativeTimestamper.generateTimestampRequest(
            NativeTimestampAuthorityInfo(
                url,
                username,
                password
            ),
            signedData,
            true
        )
    )

/**
 * Writes the [TimestampRequest.requestData].
 *
 * @param[tempFile] is the [File] on which the [TimestampRequest] has requested the data to be written
 */
internal fun TimestampRequest.writeRequestDataOnTempFile(tempFile: File) {
    // requestData arrives as Base64 text; the raw decoded bytes are what gets posted. Malformed
    // input throws IllegalArgumentException.
    val bytes = Base64.decode(requestData, Base64.DEFAULT)
    // Opening without append truncates the file, so stale content never survives.
    FileOutputStream(tempFile)
        .apply { write(bytes) }
        .close()
}
