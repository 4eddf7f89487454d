/* Stand-in for the PDF SDK's public API (the SDK can't be had here): options of the electronic signature dialog. */
package com.pspdfkit.ui.signatures

import com.pspdfkit.configuration.signatures.SignatureSavingStrategy

data class ElectronicSignatureOptions @JvmOverloads constructor(
    val signatureSavingStrategy: SignatureSavingStrategy = SignatureSavingStrategy.SAVE_IF_SELECTED,
    val enableStylusOnDetection: Boolean = true,
)
