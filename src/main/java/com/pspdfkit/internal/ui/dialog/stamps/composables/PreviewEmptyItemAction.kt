/*
 * A callback that accepts a picker item, which may be null, and ignores it, so invoking it has no
 * effect.
 */
package com.pspdfkit.internal.ui.dialog.stamps.composables

import com.pspdfkit.annotations.stamps.StampPickerItem

internal object PreviewEmptyItemAction : (StampPickerItem?) -> Unit {

    override fun invoke(item: StampPickerItem?) {}
}
