/*
 * Sends a newly created signature to the typing layout's listener. It first passes the canvas
 * view's current drawn-signature UI data, then the signature with the save chip's selection state.
 */
package com.pspdfkit.internal.ui.dialog.signatures

import com.pspdfkit.signatures.Signature
import io.reactivex.rxjava3.functions.Consumer

internal class SignatureCreatedConsumer(
    private val layout: TypingElectronicSignatureLayout
) : Consumer<Signature> {
    override fun accept(value: Signature) {
        // With no listener set, both calls are skipped and the signature is dropped.
        layout.electronicSignatureLayoutListener?.apply {
            this.onSignatureUiDataCollected(
                value,
                layout.typingElectronicSignatureCanvasView.createCurrentlyDrawnSignatureUiData()
            )
            this.onSignatureCreated(value, layout.saveSignatureChip.isSelected)
        }
    }
}
