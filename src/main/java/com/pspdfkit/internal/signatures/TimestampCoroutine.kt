/*
 * Requests a timestamp token for already signed data. It builds a request from the metadata's
 * timestamp data, writes that request to a file in the cache directory and sends it over the
 * network. The response body is Base64-encoded and deserialized into the token. The result is null
 * when the options carry no metadata or no timestamp data.
 */
package com.pspdfkit.internal.signatures

import android.content.Context
import android.util.Base64
import com.pspdfkit.internal.signatures.timestamps.deserializeTimestampToken
import com.pspdfkit.internal.signatures.timestamps.executeNetworkCall
import com.pspdfkit.internal.signatures.timestamps.generateTempFile
import com.pspdfkit.internal.signatures.timestamps.generateTimestampRequest
import com.pspdfkit.internal.signatures.timestamps.writeRequestDataOnTempFile
import com.pspdfkit.signatures.SignerOptions

/** Generates a timestamp for a given SignerOptions. */
internal suspend fun timestampCoroutine(
  signerOptions: SignerOptions,
  finalSignedData: ByteArray,
  context: Context,
) =
  signerOptions.metadata?.timestampData?.let { timestampData ->
    val timestampRequestByteArray = timestampData.generateTimestampRequest(finalSignedData)

    val tempFile = "timestamp_request.tsq".generateTempFile(context.cacheDir)
    timestampRequestByteArray.writeRequestDataOnTempFile(tempFile)

    val timestampResponse = timestampRequestByteArray.executeNetworkCall(tempFile)

    // The response body reaches the deserializer as Base64 text rather than raw bytes.
    val timestampTokenBase64 = Base64.encode(timestampResponse.body?.bytes(), Base64.DEFAULT)

    val deserializedTimestampResponse =
      timestampRequestByteArray.deserializeTimestampToken(
        timestampResponse.code,
        String(timestampTokenBase64),
      )

    // A deserialization error becomes a RuntimeException carrying the deserializer's message, so
    // the suspend call fails instead of returning a token.
    if (deserializedTimestampResponse.hasError) {
      throw RuntimeException(deserializedTimestampResponse.error?.errorMessage)
    } else {
      // We have the timestamp token, just return it.
      deserializedTimestampResponse.value
    }
  }
