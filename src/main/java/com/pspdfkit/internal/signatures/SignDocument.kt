/*
 * Holds the coroutine that digitally signs a form field through the native signer. The signing
 * itself is left to a caller's suspend function, which receives the data and the hash algorithm
 * name. Every exception, including a missing licence or a missing callback, is caught and passed
 * to onFailure rather than thrown.
 */
package com.pspdfkit.internal.signatures

import android.content.Context
import com.pspdfkit.internal.jni.NativeDigitalSignatureMetadata
import com.pspdfkit.internal.jni.NativeDocumentSigner
import com.pspdfkit.internal.jni.NativeEmbeddedSignature
import com.pspdfkit.internal.jni.NativeX509Certificate
import com.pspdfkit.internal.utilities.asInternalDocument
import com.pspdfkit.signatures.SignerOptions
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The algorithm name that is passed to finalSignedData together with the callback and the prepared
 * data.
 */
private const val HASH_ALGORITHM = "SHA256"

/**
 * Signs the form field of [signerOptions]: checks the licence, has [customSigning] sign the engine's data, adds
 * the timestamp and the revocation data, and embeds the result. Reports the outcome through [onSuccess] or [onFailure].
 */
internal suspend fun signDocumentCoroutine(
    signerOptions: SignerOptions,
    context: Context,
    onFailure: (Throwable) -> Unit,
    customSigning: (suspend (ByteArray, String) -> ByteArray)?,
    onSuccess: () -> Unit,
) {
    try {
        SigningManagerInternal.checkDigitalSignatureLicense()
        val sign = requireNotNull(customSigning) { "Signing needs a signing callback." }
        val field = signerOptions.signatureFormField
        val document = field.signatureInfo.document.asInternalDocument().nativeDocument
        val certificates = signerOptions.certificates.map { NativeX509Certificate.create(it) }
        val dataToSign = NativeDocumentSigner.prepareDataToSign(document, field.fullyQualifiedName)
        val signedData = finalSignedData(sign, dataToSign, HASH_ALGORITHM)
        // Only the timestamp step is moved to the IO dispatcher. It takes the signed data, so it
        // must run after signing.
        val timestampToken = withContext(Dispatchers.IO) { timestampCoroutine(signerOptions, signedData, context) }
        val revocation = revocationResponses(signerOptions, certificates, NativeDigitalSignatureMetadata(certificates))
        NativeDocumentSigner.embedSignature(
            document, NativeEmbeddedSignature(field.fullyQualifiedName, signedData, timestampToken, revocation)
        )
        onSuccess()
    } catch (e: Exception) {
        onFailure(e)
    }
}
