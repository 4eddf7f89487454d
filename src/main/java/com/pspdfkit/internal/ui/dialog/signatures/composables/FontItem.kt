/*
 * Shows one line of text that fills the row width, with long text cut to a single line, and
 * reports taps through selectable.
 */
package com.pspdfkit.internal.ui.dialog.signatures.composables

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.selectable
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp

/** One row of the font list: [text] in the font's style; a tap selects it. */
@Composable
internal fun FontItem(
    text: String,
    selected: Boolean,
    onClick: () -> Unit,
    textStyle: TextStyle,
    contentTextSize: TextUnit,
    textTopPadding: TextUnit,
) {
    // textTopPadding is a TextUnit, so converting it with the current density makes the space
    // above and below the text scale with the font size setting.
    val topPadding = with(LocalDensity.current) { textTopPadding.toDp() }
    Text(
        text = text,
        style = textStyle.copy(fontSize = contentTextSize),
        maxLines = 1,
        modifier = Modifier
            .fillMaxWidth()
            .selectable(selected = selected, onClick = onClick)
            .padding(start = 16.dp, top = topPadding, end = 16.dp, bottom = topPadding),
    )
}
