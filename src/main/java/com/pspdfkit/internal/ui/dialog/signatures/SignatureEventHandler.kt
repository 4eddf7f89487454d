package com.pspdfkit.internal.ui.dialog.signatures

import com.pspdfkit.internal.ui.dialog.signatures.composables.util.SignatureEvent

/**
 * Handles events from the signature list.
 * @param dialogLayout the [ElectronicSignatureDialogLayout].
 */
internal class SignatureEventHandler(private val dialogLayout: ElectronicSignatureDialogLayout) :
    (SignatureEvent) -> Unit {
  override fun invoke(event: SignatureEvent) {
    when (event) {
      is SignatureEvent.OnCheckedItemsChanged -> {
        dialogLayout.setCheckedSignatureList(event.signatures)
      }
      SignatureEvent.OnCheckedItemsCleared -> {
        // Resets the clear request once the list reports it has cleared, so the checked items are
        // not cleared a second time.
        dialogLayout.setShouldClearCheckedItems(false)
      }
      is SignatureEvent.OnSignaturePicked -> {
        // Picking does nothing when no layout listener is set.
        dialogLayout.layoutListener?.onSignaturePicked(event.signature)
      }
    }
  }
}
