/*
 * Creates a new Compose boolean state that starts as true. Each call yields an independent holder
 * instead of shared state.
 */
package com.pspdfkit.internal.ui.dialog.stamps.composables

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object TimeCheckedInitializer : () -> MutableState<Boolean> {

    override operator fun invoke(): MutableState<Boolean> = mutableStateOf(true)
}
