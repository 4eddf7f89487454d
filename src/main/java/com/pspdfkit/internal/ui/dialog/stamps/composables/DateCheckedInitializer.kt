/*
 * Creates a new Compose boolean state that starts as true. Each invocation returns a separate
 * holder, so callers never share it.
 */
package com.pspdfkit.internal.ui.dialog.stamps.composables

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object DateCheckedInitializer : () -> MutableState<Boolean> {

    override operator fun invoke(): MutableState<Boolean> = mutableStateOf(true)
}
