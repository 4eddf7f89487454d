package com.pspdfkit.internal.ui.dialog.signatures

/**
 *  Action after back button in the title bar is pressed.
 */
internal class TitleBarBackAction(private val dialogLayout: ElectronicSignatureDialogLayout) : () -> Unit {
    /**
     * Same handling as BackButtonAction: both route to the dialog layout's onBack().
     */
    override fun invoke() {
        dialogLayout.onBack()
    }
}
