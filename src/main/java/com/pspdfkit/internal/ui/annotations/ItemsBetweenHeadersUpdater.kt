/*
 * Replaces the observable group list with the result of calculateItemsBetweenHeaders for an index,
 * so OnDragStoppedEffect can use its first and last entries as drop bounds.
 */
package com.pspdfkit.internal.ui.annotations

import androidx.compose.runtime.snapshots.SnapshotStateList
import com.pspdfkit.internal.annotations.calculateItemsBetweenHeaders
import com.pspdfkit.internal.views.outline.annotations.ListItem

internal class ItemsBetweenHeadersUpdater(
    private val itemsBetweenHeaders: SnapshotStateList<ListItem>,
    private val listItems: List<ListItem>
) : (Int) -> Unit {

    override fun invoke(index: Int) {
        itemsBetweenHeaders.clear()
        itemsBetweenHeaders.addAll(calculateItemsBetweenHeaders(index, listItems))
    }
}
