/*
 * Shows the floating button that opens signature creation, using the Style's add-signature icon
 * and colors inside a top-start aligned Row. A tap calls showAddNewSignatureLayout(true) on the
 * dialog layout.
 */
package com.pspdfkit.internal.ui.dialog.signatures

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.pspdfkit.internal.ui.dialog.signatures.composables.SignaturesFab

internal class AddSignatureFabContent(
    private val style: SignaturePickerDialogLayout.Style,
    private val dialogLayout: SignaturePickerDialogLayout,
) {

    @Composable
    fun AnimatedVisibilityScope.Content() {
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            SignaturesFab(
                Modifier
                    .padding(start = 0.dp, top = 0.dp, end = 16.dp, bottom = 16.dp)
                    .testTag("PSPDF_PICKER_ADD_SIGNATURE_FAB"),
                style.addSignatureIcon,
                Color(style.addSignatureIconColor),
                Color(style.addSignatureIconBackgroundColor),
                4.dp,
            ) {
                dialogLayout.showAddNewSignatureLayout(true)
            }
        }
    }
}
