package com.pspdfkit.internal.ui.dialog.signatures.composables.util

import com.pspdfkit.signatures.Signature

/** What the user did in the signature list. */
internal sealed class SignatureEvent {
    data class OnCheckedItemsChanged(val signatures: List<Signature>) : SignatureEvent()
    object OnCheckedItemsCleared : SignatureEvent()
    data class OnSignaturePicked(val signature: Signature) : SignatureEvent()
}
