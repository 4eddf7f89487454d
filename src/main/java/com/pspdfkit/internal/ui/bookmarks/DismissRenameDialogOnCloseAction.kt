package com.pspdfkit.internal.ui.bookmarks

import androidx.compose.runtime.MutableState

/**
 * An action that closes the rename dialog.
 */
internal class DismissRenameDialogOnCloseAction constructor(
    private val shouldShowRenameDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // Only hides the dialog; no rename callback is made.
        shouldShowRenameDialog.value = false
    }
}
