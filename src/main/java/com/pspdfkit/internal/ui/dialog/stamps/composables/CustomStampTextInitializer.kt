/*
 * Creates a new Compose text state that starts empty. Each call returns a separate holder rather
 * than a shared one.
 */
package com.pspdfkit.internal.ui.dialog.stamps.composables

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object CustomStampTextInitializer : () -> MutableState<String> {

    override fun invoke(): MutableState<String> = mutableStateOf("")
}
