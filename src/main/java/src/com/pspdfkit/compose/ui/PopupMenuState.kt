/*
 * Immutable snapshot of a popup menu: whether it shows, where it was pressed and what items it
 * lists.
 */
package com.pspdfkit.compose.ui

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.round

data class PopupMenuState(
    val showPopup: Boolean = false,
    private val lastPress: Offset = Offset.Zero,
    val items: List<PopupMenuItem> = emptyList(),
) {
    /**
     * Rounds each coordinate to whole pixels when the object is built, so Offset(10.4f, 7.6f)
     * becomes IntOffset(10, 8).
     */
    val offset = lastPress.round()

    companion object {
        fun hidden() = PopupMenuState(showPopup = false)

        fun shownAt(
            offset: Offset,
            items: List<PopupMenuItem>,
        ) = PopupMenuState(
            showPopup = true,
            lastPress = offset,
            items = items,
        )
    }
}
