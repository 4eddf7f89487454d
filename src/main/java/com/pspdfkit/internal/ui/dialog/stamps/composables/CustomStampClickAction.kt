package com.pspdfkit.internal.ui.dialog.stamps.composables

import com.pspdfkit.annotations.stamps.StampPickerItem

/**
 * A lambda that calls [onItemClick] with the [customStamp] parameter
 */
internal class CustomStampClickAction(
    private val onItemClick: (StampPickerItem) -> Unit,
    private val customStamp: StampPickerItem,
) : () -> Unit {

    /**
     * Always passes the stamp captured at construction, whichever cell triggered the call.
     */
    override fun invoke() {
        onItemClick(customStamp)
    }
}
