/* Stand-in for the PDF SDK's public API (the SDK can't be had here): told when the user picks or creates a signature. */
package com.pspdfkit.signatures.listeners

import com.pspdfkit.signatures.Signature

interface OnSignaturePickedListener {
    fun onSignaturePicked(signature: Signature)
    fun onDismiss() {}
}
