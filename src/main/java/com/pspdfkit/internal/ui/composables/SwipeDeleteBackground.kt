/*
 * Draws the coloured area uncovered behind a row being swiped, using the styling for the icon's
 * colour and padding. The swipe direction decides which edge holds the delete icon: EndToStart
 * puts it at the end edge, and the other direction puts it at the start. A null direction shows
 * the colour alone.
 */
package com.pspdfkit.internal.ui.composables

import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.material.DismissDirection
import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * The defaults give a white icon with 16.dp of horizontal padding.
 */
internal data class SwipeDeleteBackgroundStyling(
    val iconColor: Color = Color.White,
    val iconPadding: Dp = 16.dp,
)

/** The coloured area behind a row swiped towards delete, with the delete icon on the side it uncovers. */
@Composable
internal fun SwipeDeleteBackground(
    direction: DismissDirection?,
    @ColorInt backgroundColor: Int,
    @DrawableRes deleteIconDrawable: Int,
    styling: SwipeDeleteBackgroundStyling,
    modifier: Modifier = Modifier,
) {
    /**
     * The background fills whatever size the caller's modifier gives the box.
     */
    Box(modifier.background(Color(backgroundColor))) {
        // With no swipe direction yet, only the colour is shown.
        if (direction != null) {
            Icon(
                painter = painterResource(deleteIconDrawable),
                contentDescription = null,
                tint = styling.iconColor,
                modifier = Modifier
                    .align(if (direction == DismissDirection.EndToStart) Alignment.CenterEnd else Alignment.CenterStart)
                    .padding(horizontal = styling.iconPadding),
            )
        }
    }
}
