package com.pspdfkit.internal.ui.dialog.signatures

/**
 *  Action after back is pressed.
 *
 * @param dialogLayout the [ElectronicSignatureDialogLayout].
 */
internal class BackButtonAction(private val dialogLayout: ElectronicSignatureDialogLayout) : () -> Unit {
    /**
     * Same onBack path as the title bar's back action.
     */
    override fun invoke() {
       dialogLayout.onBack()
    }
}
