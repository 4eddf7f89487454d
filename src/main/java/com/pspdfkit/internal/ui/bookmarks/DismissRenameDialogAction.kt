package com.pspdfkit.internal.ui.bookmarks

import androidx.compose.runtime.MutableState

/**
 * An action that dismisses the rename dialog.
 */
internal class DismissRenameDialogAction constructor(
    private val shouldShowRenameDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // Only hides the dialog; the clicked bookmark stays set.
        shouldShowRenameDialog.value = false
    }
}
