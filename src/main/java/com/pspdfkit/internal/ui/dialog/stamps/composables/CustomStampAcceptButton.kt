/*
 * Shows a floating action button whose background color and icon come from the styling helper, and
 * whose click handler is built by CustomStampAcceptAction from the acceptance callback and the
 * shared picker item state.
 */
package com.pspdfkit.internal.ui.dialog.stamps.composables

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.material.FloatingActionButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import com.pspdfkit.annotations.stamps.StampPickerItem

internal class CustomStampAcceptButton(
    private val styling: StampPickerStyleHelper,
    private val onStampAccepted: (StampPickerItem?) -> Unit,
    private val pickerItem: MutableState<StampPickerItem?>
) {
    @Composable
    fun AnimatedVisibilityScope.Content() {
        // The click handler is remembered and keyed on the callback and the state holder, so it is
        // rebuilt only when one of them changes.
        FloatingActionButton(
            onClick = remember(onStampAccepted, pickerItem) { CustomStampAcceptAction(onStampAccepted, pickerItem) },
            backgroundColor = Color(styling.customStampAcceptIconBackgroundColor),
            content = { CustomStampAcceptIcon(styling) }
        )
    }
}
