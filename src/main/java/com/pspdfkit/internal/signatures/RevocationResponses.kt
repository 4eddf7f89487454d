/*
 * Builds the revocation responses used for long-term validation. It hands the signer's native
 * document, the certificates and the metadata's trusted key store to the LTV generator and returns
 * that generator's string result unchanged.
 */
package com.pspdfkit.internal.signatures

import com.pspdfkit.internal.jni.NativeDigitalSignatureMetadata
import com.pspdfkit.internal.jni.NativeX509Certificate
import com.pspdfkit.internal.signatures.ltv.generateCertificateRevocationResponses
import com.pspdfkit.internal.utilities.asInternalDocument
import com.pspdfkit.signatures.SignerOptions

/** Generates the certificate revocation responses for the given certificates, used for long-term validation. */
internal suspend fun revocationResponses(
    signerOptions: SignerOptions,
    nativeCertificates: List<NativeX509Certificate>,
    metadata: NativeDigitalSignatureMetadata,
): String {

    // The native document is reached from the signature form field's document, converted to the
    // internal document type.
    return generateCertificateRevocationResponses(
        signerOptions.signatureFormField.signatureInfo.document.asInternalDocument().nativeDocument,
        nativeCertificates,
        metadata.trustedKeyStore,
    )
}
