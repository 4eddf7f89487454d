/*
 * Places a popup so that its bottom edge sits at a point offset from the anchor's top-left corner
 * and is centered on that point horizontally. It then tries to keep the popup inside the anchor
 * bounds. It also passes one top corner of the popup to a callback, and which corner depends on
 * the layout direction.
 */
package com.pspdfkit.compose.ui

import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.window.PopupPositionProvider

internal class MenuPositionProvider(
    private val offset: IntOffset,
    private val setDropDownAnchor: (IntOffset) -> Unit,
) : PopupPositionProvider {
    override fun calculatePosition(
        anchorBounds: IntRect,
        windowSize: IntSize,
        layoutDirection: LayoutDirection,
        popupContentSize: IntSize,
    ): IntOffset {
        val anchor = anchorBounds.topLeft + offset
        // For example, with an anchor at (100,200), an offset of (50,30) and an 80x40 popup, the
        // anchor point is (150,230) and the origin is (110,190).
        val origin = anchor -
            IntOffset(
                popupContentSize.width / 2,
                popupContentSize.height,
            )
        val (xCandidate, yCandidate) = origin
        // coerceIn throws when the popup is larger than the anchor bounds; fall back to the unclamped position.
        val result =
            try {
                // Clamps the popup so that it stays inside the anchor bounds on both axes.
                IntOffset(
                    xCandidate.coerceIn(
                        anchorBounds.left,
                        anchorBounds.right - popupContentSize.width,
                    ),
                    yCandidate.coerceIn(
                        anchorBounds.top,
                        anchorBounds.bottom - popupContentSize.height,
                    ),
                )
            } catch (e: Exception) {
                IntOffset(
                    xCandidate,
                    yCandidate,
                )
            }
        // In right-to-left layouts the callback gets the popup's top-left corner. In left-to-right
        // layouts it gets the top-right corner, which is the result moved right by the popup
        // width.
        when (layoutDirection) {
            LayoutDirection.Rtl -> setDropDownAnchor(result)
            LayoutDirection.Ltr -> setDropDownAnchor(result + IntOffset(popupContentSize.width, 0))
        }
        return result
    }
}
