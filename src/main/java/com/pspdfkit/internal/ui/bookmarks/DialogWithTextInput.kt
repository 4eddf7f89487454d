/*
 * Shows a Material alert dialog with a title, an editable text field seeded from defaultText, and
 * negative and positive buttons aligned to the right edge. The edited text lives only in local
 * Compose state, and the positive button hands it to the caller. Neither button nor a dismiss
 * closes the dialog here, so the caller must stop composing it. A preview renders it with fixed
 * strings.
 */
package com.pspdfkit.internal.ui.bookmarks

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.AlertDialog
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.TextField
import androidx.compose.material.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.tooling.preview.Preview

@Composable
internal fun DialogWithTextInput(
    title: String,
    defaultText: String,
    positiveText: String,
    negativeText: String,
    onPositiveClick: (String) -> Unit,
    onNegativeClick: () -> Unit,
    onDismissRequest: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // remember has no key, so defaultText is read only on first composition; a later change to
    // defaultText does not reset the field while the dialog stays composed.
    var text by remember { mutableStateOf(defaultText) }
    AlertDialog(
        onDismissRequest = onDismissRequest,
        buttons = {
            Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.CenterEnd) {
                Row(
                    modifier = Modifier,
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top,
                ) {
                    TextButton(onClick = { onNegativeClick() }) {
                        Text(negativeText)
                    }
                    // Passes the current text exactly as typed, which may be empty, with no
                    // trimming or validation.
                    TextButton(onClick = { onPositiveClick(text) }) {
                        Text(positiveText)
                    }
                }
            }
        },
        modifier = modifier,
        title = { Text(title) },
        text = {
            TextField(
                value = text,
                onValueChange = { text = it },
                colors =
                    TextFieldDefaults.textFieldColors(
                        backgroundColor = Color.White,
                    ),
            )
        },
    )
}

@Preview @Composable
internal fun DialogWithTextInputPreview() {
    // No-op callbacks mean the preview's buttons and dismiss do nothing.
    DialogWithTextInput(
        title = "A title",
        defaultText = "Some text",
        positiveText = "Ok",
        negativeText = "Cancel",
        onPositiveClick = {},
        onNegativeClick = {},
        onDismissRequest = {},
    )
}
