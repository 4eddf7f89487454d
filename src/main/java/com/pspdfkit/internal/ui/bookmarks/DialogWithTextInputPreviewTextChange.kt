package com.pspdfkit.internal.ui.bookmarks

/**
 * A stateless no-op singleton, visible only within this file.
 */
private object DialogWithTextInputPreviewTextChange : (String) -> Unit {

    override fun invoke(text: String) {
        // Does nothing in the preview
    }
}
