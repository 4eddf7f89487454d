/*
 * Adapts a stored no-argument callback into a function object that forwards each call to it.
 */
package com.pspdfkit.internal.ui.bookmarks

internal class DialogWithTextInputNegativeClick(
    val onNegativeClick: () -> Unit
): () -> Unit {

    override fun invoke() {
        onNegativeClick()
    }
}
