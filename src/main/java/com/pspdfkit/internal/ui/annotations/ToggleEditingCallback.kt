/*
 * Flips the shared editing flag on each call, so two calls restore the original mode.
 */
package com.pspdfkit.internal.ui.annotations

import androidx.compose.runtime.MutableState

internal class ToggleEditingCallback(
    private val isEditing: MutableState<Boolean>,
) : () -> Unit {
    override operator fun invoke() {
        isEditing.value = !isEditing.value
    }
}
