/*
 * Turns a string callback into a no-argument click handler.
 */
package com.pspdfkit.internal.ui.bookmarks

import androidx.compose.runtime.MutableState

internal class DialogWithTextInputPositiveClick(
    val onPositiveClick: (String) -> Unit,
    val text: MutableState<String>
): () -> Unit {

    override fun invoke() {
        // Reads the state only when clicked, so the latest text is passed.
        onPositiveClick(text.value)
    }
}
