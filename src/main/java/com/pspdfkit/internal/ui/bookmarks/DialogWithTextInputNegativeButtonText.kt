/*
 * Wraps a negative-button label so it can be used as composable row content.
 */
package com.pspdfkit.internal.ui.bookmarks

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable

internal class DialogWithTextInputNegativeButtonText(
    val negativeText: String
) {

    // Content of the negative text button
    @Composable
    operator fun RowScope.invoke() {
        // Renders the stored label unchanged inside the row.
        Text(negativeText)
    }
}
