/*
 * Sets the shared delete-dialog flag to true, and repeated calls keep it true.
 */
package com.pspdfkit.internal.ui.annotations

import androidx.compose.runtime.MutableState

internal class ShowDeleteDialogCallback(
    private val shouldShowDeleteDialog: MutableState<Boolean>,
) : () -> Unit {
    override operator fun invoke() {
        shouldShowDeleteDialog.value = true
    }
}
