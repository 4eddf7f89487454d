/* Stand-in for the PDF SDK's native engine (the engine can't be had here): long-term validation data. No OCSP or CRL responder can be reached here, so it lists the certificates without responses. */
package com.pspdfkit.internal.signatures.ltv

import com.pspdfkit.internal.jni.NativeDocument
import com.pspdfkit.internal.jni.NativeX509Certificate

internal fun generateCertificateRevocationResponses(
    document: NativeDocument,
    certificates: List<NativeX509Certificate>,
    trustedKeyStore: List<NativeX509Certificate>,
): String = "{\"certificates\":${certificates.size},\"trusted\":${trustedKeyStore.size},\"responses\":[]}"
