/*
 * Supplies the body of a lazy vertical grid as a callable object: when the grid invokes it with
 * its scope, it adds one cell per standard stamp, padded by the picker's vertical padding. Each
 * cell reports taps on its stamp to the click callback and is tagged with its index for tests.
 */
package com.pspdfkit.internal.ui.dialog.stamps.composables

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.ui.Modifier

import com.pspdfkit.annotations.stamps.StampPickerItem
import com.pspdfkit.utils.debugTestTag

/**
 * LazyGridContent for the LazyVerticalGrid.
 */
internal class StampGridLazyGridContent(
    val standardStamps: List<StampPickerItem>,
    val pickerValues: StampPickerValues,
    val onItemClick: (StampPickerItem) -> Unit,
) : (LazyGridScope) -> Unit {

    override fun invoke(lazyVerticalGrid: LazyGridScope) {
        val list = standardStamps
        val values = pickerValues
        val function = onItemClick
        // Index i gives the test tag "existing_stamp_i", so the third stamp is tagged
        // "existing_stamp_2".
        lazyVerticalGrid.itemsIndexed(list) { index, item ->
            StampGridItem(
                Modifier
                    .padding(values.verticalPadding)
                    .clickable { function(item) }
                    .debugTestTag("existing_stamp_$index"),
                item,
            )
        }
    }
}
