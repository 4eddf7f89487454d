/*
 * Extends the signature-picked listener with a callback for deleted signatures.
 */
package com.pspdfkit.internal.signatures.listeners

import com.pspdfkit.signatures.Signature
import com.pspdfkit.signatures.listeners.OnSignaturePickedListener

internal interface SignatureDialogListener : OnSignaturePickedListener {
    /**
     * Receives every deleted signature together in one list.
     */
    fun onSignaturesDeleted(signatures: List<Signature>)
}
