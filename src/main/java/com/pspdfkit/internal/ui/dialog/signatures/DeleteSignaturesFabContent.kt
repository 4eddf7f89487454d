/*
 * Shows the floating button that deletes the signatures checked in the picker, styled with the
 * Style's delete icon and colors. A tap gives the listener a copy of the checked list and then
 * refreshes the dialog's signature list.
 */
package com.pspdfkit.internal.ui.dialog.signatures

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.pspdfkit.internal.ui.dialog.signatures.composables.SignaturesFab

internal class DeleteSignaturesFabContent(
    private val style: SignaturePickerDialogLayout.Style,
    private val dialogLayout: SignaturePickerDialogLayout,
) {

    @Composable
    fun AnimatedVisibilityScope.Content() {
        SignaturesFab(
            Modifier
                .padding(start = 0.dp, top = 0.dp, end = 16.dp, bottom = 16.dp)
                .testTag("PSPDF_PICKER_DELETE_SIGNATURE_FAB"),
            style.deleteSelectedSignaturesIcon,
            Color(style.deleteSelectedSignaturesIconColor),
            Color(style.deleteSelectedSignaturesIconBackgroundColor),
            4.dp,
        ) {
            // Copied to a local so that the null check smart-casts it.
            val listener = dialogLayout.listener
            if (listener != null && dialogLayout.checkedSignatureList.isNotEmpty()) {
                // A fresh ArrayList means later changes to checkedSignatureList do not reach the
                // listener. With no listener or nothing checked, the tap does nothing.
                listener.onSignaturesDeleted(ArrayList(dialogLayout.checkedSignatureList))
                dialogLayout.updateSignatureList()
            }
        }
    }
}
