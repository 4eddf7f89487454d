/*
 * Stores each incoming string in the held MutableState, replacing the previous value.
 */
package com.pspdfkit.internal.ui.bookmarks

import androidx.compose.runtime.MutableState

internal class DialogWithTextInputTextChange(
    val text: MutableState<String>
): (String) -> Unit {

    override fun invoke(text1: String) {
        text.value = text1
    }
}
