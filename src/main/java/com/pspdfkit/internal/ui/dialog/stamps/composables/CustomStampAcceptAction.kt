package com.pspdfkit.internal.ui.dialog.stamps.composables

import androidx.compose.runtime.MutableState
import com.pspdfkit.annotations.stamps.StampPickerItem

/** Hands the custom stamp being edited, as it is when clicked, to [onStampAccepted]. */
internal class CustomStampAcceptAction(
    private val onStampAccepted: (StampPickerItem?) -> Unit,
    private val pickerItem: MutableState<StampPickerItem?>,
) : () -> Unit {
    override fun invoke() {
        onStampAccepted(pickerItem.value)
    }
}
