package com.pspdfkit.internal.ui.dialog.signatures

/**
 * Opens the container for adding a new signature.
 * @param dialogLayout the [ElectronicSignatureDialogLayout].
 */
internal class AddSignatureAction(private val dialogLayout: ElectronicSignatureDialogLayout) :
    () -> Unit {
  /**
   * Delegates to the dialog layout to show the add-new-signature container.
   */
  override fun invoke() {
    dialogLayout.showAddNewSignatureContainer()
  }
}
