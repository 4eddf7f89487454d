package com.pspdfkit.internal.signatures.timestamps

import kotlinx.serialization.Serializable

/** A timestamp query the engine built: where to post it, its content type, its process [token] and its Base64 [requestData]. */
@Serializable
internal data class TimestampRequest(val url: String, val contentType: String, val token: String, val requestData: String)

/** The server's answer handed back to the engine for the process [timestampProcessId]. */
@Serializable
internal data class DeserializeTimestampTokenRequest(val timestampProcessId: String, val statusCode: Int, val data: String)
