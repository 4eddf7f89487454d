package com.pspdfkit.internal.ui.dialog.signatures

import com.pspdfkit.internal.ui.dialog.signatures.composables.util.SignatureEvent

/**
 * Handles events from the signature list.
 * @param dialogLayout the [SignaturePickerDialogLayout].
 */
internal class SignatureEventHandler(private val dialogLayout: SignaturePickerDialogLayout) : (SignatureEvent) -> Unit {

    override fun invoke(event: SignatureEvent) {
        when (event) {
            /** Checked items changed, update the checked signature list. */
            is SignatureEvent.OnCheckedItemsChanged -> {
                dialogLayout.checkedSignatureList = event.signatures
            }

            /** The checked items were cleared. */
            SignatureEvent.OnCheckedItemsCleared -> {
                // Resets the clear request once the list reports it has cleared, so the checked items are
                // not cleared a second time.
                dialogLayout.shouldClearCheckedItems = false
            }

            /** A signature from the list was picked. */
            is SignatureEvent.OnSignaturePicked -> {
                // Picking does nothing when no listener is set.
                dialogLayout.listener?.onSignaturePicked(event.signature)
            }
        }
    }
}
