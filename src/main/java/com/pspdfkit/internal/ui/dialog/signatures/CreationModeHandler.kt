package com.pspdfkit.internal.ui.dialog.signatures

import com.pspdfkit.configuration.signatures.SignatureCreationMode

/**
 * Manages which mode is active when intent to add a new signature is received.
 * @param drawLayout custom layout for drawing.
 * @param imageLayout custom layout for image selection.
 * @param dialogLayout the add-signature panel, [AddNewSignatureLayout].
 * @param typingLayout the [TypingElectronicSignatureLayout].
 */
internal class CreationModeHandler(
    private val drawLayout: DrawElectronicSignatureLayout,
    private val imageLayout: ImageElectronicSignatureLayout,
    private val typingLayout: TypingElectronicSignatureLayout,
    private val dialogLayout: AddNewSignatureLayout
) : (SignatureCreationMode) -> Unit {
  /**
   * Picks the layout for the requested mode and adds it to the dialog's layouts. The layout then
   * becomes current and reports to the dialog.
   */
  override fun invoke(mode: SignatureCreationMode) {
    val layout =
        when (mode) {
          SignatureCreationMode.IMAGE -> imageLayout
          SignatureCreationMode.DRAW -> drawLayout
          SignatureCreationMode.TYPE -> typingLayout
        }
    // The typing tab is marked active only for TYPE. IMAGE and DRAW explicitly mark it inactive.
    if (layout is TypingElectronicSignatureLayout) {
      dialogLayout.notifySignatureTabActive(layout, true)
    } else {
      dialogLayout.notifySignatureTabActive(typingLayout, false)
    }
    dialogLayout.electronicSignatureLayouts.add(layout)
    dialogLayout.setCurrentLayout(layout)
    layout.setListener(dialogLayout)
  }
}
