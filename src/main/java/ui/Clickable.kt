package ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.ui.Modifier

/** A tappable item with the theme's ripple. */
fun Modifier.clickableItem(onClick: () -> Unit): Modifier = clickable(onClick = onClick)

/** A tappable area that shows no ripple. */
fun Modifier.clickableWithoutRipple(interactionSource: MutableInteractionSource?, onClick: () -> Unit): Modifier =
    clickable(interactionSource = interactionSource, indication = null, onClick = onClick)
