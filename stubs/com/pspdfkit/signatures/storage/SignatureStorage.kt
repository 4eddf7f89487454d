/* Stand-in for the PDF SDK's public API (the SDK can't be had here): where saved signatures are kept; this stand-in keeps them in memory. */
package com.pspdfkit.signatures.storage

import com.pspdfkit.signatures.Signature

interface SignatureStorage {
    fun getSignatures(): List<Signature>
    fun addSignature(signature: Signature)
    fun removeSignatures(signatures: List<Signature>)
}

class MemorySignatureStorage : SignatureStorage {
    private val signatures = mutableListOf<Signature>()

    @Synchronized override fun getSignatures(): List<Signature> = signatures.toList()

    @Synchronized override fun addSignature(signature: Signature) {
        signatures += signature
    }

    @Synchronized override fun removeSignatures(signatures: List<Signature>) {
        this.signatures -= signatures.toSet()
    }
}
