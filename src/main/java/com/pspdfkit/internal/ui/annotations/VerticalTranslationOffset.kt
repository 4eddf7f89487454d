/*
 * Turns the observed vertical translation into an offset with no horizontal shift; density is
 * unused and the state is read on each call.
 */
package com.pspdfkit.internal.ui.annotations

import androidx.compose.runtime.State
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntOffset

internal class VerticalTranslationOffset(
    private val verticalTranslation: State<Int>
) : (Density) -> IntOffset {

    override fun invoke(density: Density): IntOffset {
        return IntOffset(0, verticalTranslation.value)
    }
}
