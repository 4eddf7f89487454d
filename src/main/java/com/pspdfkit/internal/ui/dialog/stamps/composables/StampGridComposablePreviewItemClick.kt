package com.pspdfkit.internal.ui.dialog.stamps.composables

import com.pspdfkit.annotations.stamps.StampPickerItem

/**
 * Item click handler for the stamp grid preview; does nothing.
 */
internal object StampGridComposablePreviewItemClick : (StampPickerItem) -> Unit {
    /**
     * Ignores the clicked item, so preview clicks have no effect.
     */
    override fun invoke(it: StampPickerItem) {
    }
}
