/*
 * Gives callers the typing layout's typedSignature state, reading the property again on every
 * invocation.
 */
package com.pspdfkit.internal.ui.dialog.signatures

import androidx.compose.runtime.MutableState

internal class TypedSignatureProvider(private val layout: TypingElectronicSignatureLayout) :
    Function0<MutableState<String>> {

    override fun invoke(): MutableState<String> {
        return layout.typedSignature
    }
}
