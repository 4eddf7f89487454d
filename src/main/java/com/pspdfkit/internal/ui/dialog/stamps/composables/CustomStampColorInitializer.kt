/*
 * Creates a new Compose integer state whose starting value is the third entry of the default
 * custom stamp color list. Each call returns its own holder.
 */
package com.pspdfkit.internal.ui.dialog.stamps.composables

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.mutableIntStateOf
import com.pspdfkit.internal.utilities.PresentationUtils

internal object CustomStampColorInitializer : () -> MutableIntState {

    override operator fun invoke(): MutableIntState =
        mutableIntStateOf(PresentationUtils.ANNOTATION_PICKER_DEFAULT_CUSTOM_STAMP_COLORS[2])
}
