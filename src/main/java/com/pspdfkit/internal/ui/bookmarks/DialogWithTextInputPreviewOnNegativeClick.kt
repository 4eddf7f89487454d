package com.pspdfkit.internal.ui.bookmarks

/**
 * A stateless no-op singleton, visible only within this file.
 */
private object DialogWithTextInputPreviewOnNegativeClick : () -> Unit {

    override fun invoke() {
        // Does nothing in the preview
    }
}
