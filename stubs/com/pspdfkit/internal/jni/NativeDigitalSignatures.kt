/* Stand-in for the PDF SDK's native engine (the engine can't be had here): signing a form field of an in-memory document. The data to sign is the document's info dictionary and the field name; the signature is kept with the document. */
package com.pspdfkit.internal.jni

import java.security.cert.X509Certificate

class NativeDataToSign(val data: ByteArray)

class NativeX509Certificate private constructor(val encoded: ByteArray) {
    companion object {
        @JvmStatic
        fun create(certificate: X509Certificate) = NativeX509Certificate(certificate.encoded)
    }
}

class NativeDigitalSignatureMetadata(val trustedKeyStore: List<NativeX509Certificate>)

/** A signature kept with a document: the field, the signed bytes, the timestamp token and the revocation data. */
class NativeEmbeddedSignature(val fieldName: String, val signedData: ByteArray, val timestampToken: ByteArray?, val revocationResponses: String)

object NativeDocumentSigner {
    private val signatures = java.util.WeakHashMap<NativeDocument, MutableList<NativeEmbeddedSignature>>()

    @JvmStatic
    fun prepareDataToSign(document: NativeDocument, fieldName: String): NativeDataToSign = synchronized(document) {
        NativeDataToSign((document.metadata.toSortedMap().toString() + "|" + fieldName).toByteArray())
    }

    @JvmStatic
    fun embedSignature(document: NativeDocument, signature: NativeEmbeddedSignature) {
        synchronized(signatures) { signatures.getOrPut(document) { mutableListOf() }.add(signature) }
    }

    @JvmStatic
    fun getSignatures(document: NativeDocument): List<NativeEmbeddedSignature> =
        synchronized(signatures) { signatures[document].orEmpty().toList() }
}
