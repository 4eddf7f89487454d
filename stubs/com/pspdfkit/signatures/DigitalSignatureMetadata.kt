/* Stand-in for the PDF SDK's public API (the SDK can't be had here): extra data of a digital signature. */
package com.pspdfkit.signatures

import com.pspdfkit.signatures.timestamp.TimestampData

data class DigitalSignatureMetadata @JvmOverloads constructor(val timestampData: TimestampData? = null)
