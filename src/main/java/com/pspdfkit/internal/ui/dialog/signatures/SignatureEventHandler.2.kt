package com.pspdfkit.internal.ui.dialog.signatures

import com.pspdfkit.internal.ui.dialog.signatures.composables.util.SignatureEvent

internal class SignatureEventHandler(private val dialogLayout: SignaturePickerDialogLayout) : (SignatureEvent) -> Unit {

    override fun invoke(event: SignatureEvent) {
        when (event) {
            /** Checked items changed, update the checked signature list. */
            is SignatureEvent.OnCheckedItemsChanged -> {
                dialogLayout.checkedSignatureList = event.signatures
            }

            /** The checked items were cleared. */
            SignatureEvent.OnCheckedItemsCleared -> {
                // The clear has been carried out, so the request flag is reset to false.
                dialogLayout.shouldClearCheckedItems = false
            }

            /** A signature from the list was picked. */
            is SignatureEvent.OnSignaturePicked -> {
                // With no listener set, a picked signature is ignored.
                dialogLayout.listener?.onSignaturePicked(event.signature)
            }
        }
    }
}
