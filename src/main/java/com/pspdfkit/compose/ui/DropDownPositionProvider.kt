package com.pspdfkit.compose.ui

import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.window.PopupPositionProvider

/**
 * Position provider that aligns an edge of the popup with the anchor, depending on the layout direction.
 */
internal class DropDownPositionProvider(private val anchor: IntOffset): PopupPositionProvider {
    /**
     * anchorBounds and windowSize are ignored, so only the fixed anchor offset decides the
     * position.
     */
    override fun calculatePosition(anchorBounds: IntRect, windowSize: IntSize, layoutDirection: LayoutDirection, popupContentSize: IntSize): IntOffset {
        // In LTR, we position the popup's right edge at the anchor and …
        val posX = when (layoutDirection) {
            // For example, anchor x = 300 and popup width 120 give posX = 180, so the popup spans
            // 180 to 300.
            LayoutDirection.Ltr -> anchor.x - popupContentSize.width
            // … in RTL, we position the popup's left edge at the anchor
            LayoutDirection.Rtl -> anchor.x
        }
        // We position the popup at the same y as the anchor
        return IntOffset(posX, anchor.y)
    }
}
