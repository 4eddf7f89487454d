/* Stand-in for the PDF SDK's public API (the SDK can't be had here): what to sign (a signature form field) and with which certificates. */
package com.pspdfkit.signatures

import com.pspdfkit.forms.SignatureFormField
import java.security.cert.X509Certificate

class SignerOptions @JvmOverloads constructor(
    val signatureFormField: SignatureFormField,
    val certificates: List<X509Certificate>,
    val metadata: DigitalSignatureMetadata? = null,
)
