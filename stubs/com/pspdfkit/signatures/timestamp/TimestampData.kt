/* Stand-in for the PDF SDK's public API (the SDK can't be had here): where to get a signature's RFC-3161 timestamp. */
package com.pspdfkit.signatures.timestamp

data class TimestampData @JvmOverloads constructor(val url: String, val username: String = "", val password: String = "")
