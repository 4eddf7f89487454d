/*
 * Lays out one vertically centred row: an optional icon button that calls showCloseButton,
 * followed by the title text.
 */
package com.pspdfkit.internal.ui.dialog.signatures.composables

import androidx.compose.foundation.layout.Row
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle

/** The signature dialog's title row; its icon button runs [showCloseButton], the dialog's back/close action. */
@Composable
internal fun DialogTitleBar(
    title: String,
    textStyle: TextStyle,
    dialogTitleBarModifier: Modifier,
    backIconDrawable: Int,
    backIconColor: Color,
    showBackButton: Boolean,
    showCloseButton: () -> Unit,
    iconButtonModifier: Modifier,
    iconStartPadding: Modifier,
) {
    Row(dialogTitleBarModifier, verticalAlignment = Alignment.CenterVertically) {
        // When showBackButton is false, no button is composed and showCloseButton can't be
        // triggered from here; the title then starts the row.
        if (showBackButton) {
            IconButton(onClick = showCloseButton, modifier = iconButtonModifier.testTag("PSPDF_SIGNATURE_DIALOG_BACK")) {
                // A null contentDescription leaves the icon without a spoken label.
                Icon(painterResource(backIconDrawable), contentDescription = null, tint = backIconColor)
            }
        }
        // iconStartPadding is applied to the text, spacing it from the icon.
        Text(title, style = textStyle, modifier = iconStartPadding)
    }
}
