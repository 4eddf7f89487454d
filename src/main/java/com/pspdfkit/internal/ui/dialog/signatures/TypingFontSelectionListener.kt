/*
 * Hands each font the user selects straight to the typing layout's canvas view as its selected
 * font.
 */
package com.pspdfkit.internal.ui.dialog.signatures

import com.pspdfkit.ui.fonts.Font

internal class TypingFontSelectionListener(
    private val layout: TypingElectronicSignatureLayout
) : Function1<Font, Unit> {
    override fun invoke(font: Font) {
        layout.typingElectronicSignatureCanvasView.setSelectedFont(font)
    }
}
