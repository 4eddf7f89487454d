/*
 * Reports the checked signatures for deletion to the dialog's layout listener, then refreshes the
 * list.
 */
package com.pspdfkit.internal.ui.dialog.signatures

/**
 * Deletes saved signatures.
 * @param dialogLayout the [ElectronicSignatureDialogLayout].
 */
internal class DeleteSignaturesAction(private val dialogLayout: ElectronicSignatureDialogLayout) :
    () -> Unit {
  override fun invoke() {
    if (dialogLayout.layoutListener != null && dialogLayout.checkedSignatureList.isNotEmpty()) {
      // Passes a copy, so later changes to the checked list do not alter what the listener
      // received.
      dialogLayout.layoutListener!!.onSignaturesDeleted(ArrayList(dialogLayout.checkedSignatureList))
      dialogLayout.updateSignatureList()
    }
  }
}
