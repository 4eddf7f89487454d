/*
 * Turns QR view-state changes into colour picker dialogs and applies each picked colour to the QR
 * view model. The caller passes back the modal returned by the previous call, so a dialog opens
 * only when the state's modal differs from the one already shown.
 */
package com.dorderio.app.activity.main

import android.graphics.Color
import com.dorderio.app.model.ElementType
import com.dorderio.app.viewmodel.qrcode.QrViewModal
import com.dorderio.app.viewmodel.qrcode.QrViewState

private fun DesignEditorActivity.setQrCodeColor(color: Int) {
    // A picked value of 0 falls back to black; the background setter uses white in the same way.
    qrViewModel.codeColor = if (color == 0) Color.BLACK else color
}

private fun DesignEditorActivity.setQrBackgroundColor(color: Int) {
    qrViewModel.backgroundColor = if (color == 0) Color.WHITE else color
}

private fun DesignEditorActivity.onCodeColorPicked(color: Int) {
    setQrCodeColor(color)
    applyQrColors()
}

private fun DesignEditorActivity.onBackgroundColorPicked(color: Int) {
    setQrBackgroundColor(color)
    applyQrColors()
}

internal suspend fun DesignEditorActivity.observeQrViewModel(it: QrViewState, shownModal: QrViewModal?): QrViewModal? {
    if (it.modal != shownModal) {
        when (it.modal) {
            QrViewModal.CodeColorPicker ->
                colorPickerDialog(
                    qrViewModel.codeColor ?: Color.BLACK,
                    ElementType.qrCode,
                    null
                ) {
                    onCodeColorPicked(it)
                }

            QrViewModal.BackgroundColorPicker ->
                colorPickerDialog(
                    qrViewModel.backgroundColor ?: Color.WHITE,
                    ElementType.qrCode,
                    null
                ) {
                    onBackgroundColorPicked(it)
                }
        }

        // Any modal change, including a change to null, also makes the QR menu and colour controls
        // visible.
        setQrMenuVisible(true)
        setQrColorsVisible(true)
    }

    return it.modal
}
