/*
 * Shows a floating menu whose items are laid out in a horizontal bar, plus a second vertically
 * expanding popup that lists the first overflow items with a close button. PopupMenu reads the
 * showing flag, offset and items from PopupMenuState and its look from PopupMenuAppearance. Both
 * popups go through AnimatedPopup, which keeps a Popup composed until its enter or exit animation
 * has finished. The two popups share the dropDown flag: while it is true the bar is hidden, and
 * the bar's position callback feeds the dropdown's anchor offset.
 */
package com.pspdfkit.compose.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.animation.core.tween
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupPositionProvider
import androidx.compose.ui.window.PopupProperties

/**
 * Wraps Popup in AnimatedVisibility so that hiding plays the exit transition before the window is
 * removed, rather than the Popup vanishing at once.
 */
@Composable
fun AnimatedPopup(
    modifier: Modifier = Modifier,
    properties: PopupProperties = PopupProperties(),
    expanded: Boolean,
    popupPositionProvider: PopupPositionProvider,
    onDismiss: (() -> Unit)? = null,
    enter: EnterTransition = fadeIn(),
    exit: ExitTransition = fadeOut(),
    content: @Composable AnimatedVisibilityScope.() -> Unit
) {
    // Remembered across recompositions, so the transition keeps its progress; starting at false
    // makes the first show animate in.
    val expandedStates = remember { MutableTransitionState(false) }
    // Setting the target on every recomposition is what starts the enter or exit animation when
    // the caller flips expanded.
    expandedStates.targetState = expanded
    // For example, when expanded turns false, targetState is false but currentState stays true and
    // isIdle stays false until the fade ends, so the Popup stays up for the exit. Once all three
    // say hidden, the Popup leaves composition. While expanded has never been true, nothing is
    // composed.
    if (expandedStates.currentState || expandedStates.targetState || !expandedStates.isIdle) {
        Popup(
            onDismissRequest = onDismiss,
            popupPositionProvider = popupPositionProvider,
            properties = properties
        ) {
            // AnimatedVisibility drives expandedStates itself, so currentState follows the
            // animation's progress.
            AnimatedVisibility(
                visibleState = expandedStates,
                modifier = modifier,
                enter = enter,
                exit = exit,
                content = content
            )
        }
    }
}


@Composable
fun PopupMenu(
    popupMenuState: PopupMenuState,
    appearance: PopupMenuAppearance = PopupMenuAppearance.default(),
    onDismiss: () -> Unit = {}
) {
    val show = popupMenuState.showPopup
    val offset = popupMenuState.offset
    val items = popupMenuState.items
    val elevation = appearance.elevation
    val colors = appearance.colors
    val animationDuration = appearance.animationDuration

    // Only the dropdown's close and dismiss handlers change these states here: dropDown is set
    // back to false, and the count and offset keep their values.
    val dropDown = remember { mutableStateOf(false) }
    val overFlowItemCount = remember { mutableIntStateOf(0) }
    val dropDownOffset = remember { mutableStateOf(IntOffset.Zero) }
    val currentItems = remember { mutableStateOf(items) }
    val mOffset = remember { mutableStateOf(offset) }

    // Offset and items are only taken over while the popup is shown,
    // so they stay put while it is hidden
    if (show) {
        // Keeping the last values lets the exit fade animate the same items at the same place
        // after showPopup turns false.
        mOffset.value = offset
        currentItems.value = items
    }

    // Padding is added outside the shadow so the shadow has room inside the popup window. At 4.dp
    // elevation that is 8dp at each side, 4dp on top and 16dp below.
    val shadow = Modifier.padding(elevation * 2, elevation, elevation * 2, elevation * 4)
        .shadow(elevation, appearance.shape)

    // The bar is hidden whenever the dropdown is open, even while showPopup stays true.
    AnimatedPopup(
        expanded = show && dropDown.value.not(),
        properties = PopupProperties(clippingEnabled = false),
        popupPositionProvider = MenuPositionProvider(mOffset.value) {
            //Store the position of the dropdown
            val tempOffset = it
            // DropDownPositionProvider is built from this stored value on the next composition, so
            // the dropdown is anchored to the offset the bar's provider reports.
            dropDownOffset.value = tempOffset
        },
        onDismiss = {
            onDismiss()
        },
        enter = fadeIn(tween(animationDuration)),
        exit = fadeOut(tween(animationDuration)),
        content = {
            Box(
                modifier = shadow
                    .background(
                        color = colors.backgroundColor,
                        shape = appearance.shape
                    )
                    .padding(horizontal = appearance.containerHorizontalPadding)
            ) {
                // Tapping an item runs its action and then the caller's onDismiss. The bar itself
                // does not clear showPopup.
                Row {
                    currentItems.value.forEach { item ->
                        TextButton(onClick = {
                            item.action()
                            onDismiss()
                        }) { Text(text = item.text, color = colors.foregroundColor) }
                    }
                }
            }
        }
    )

    // Dropdown with the overflow items
    AnimatedPopup(
        expanded = dropDown.value,
        popupPositionProvider = DropDownPositionProvider(dropDownOffset.value),
        onDismiss = {
            onDismiss()
            dropDown.value = false
              },
        enter = expandVertically(
            expandFrom = Alignment.Top,
            animationSpec = tween(durationMillis = animationDuration)
        ) + fadeIn(tween(animationDuration)),
        exit = shrinkVertically(
            shrinkTowards = Alignment.Top,
            animationSpec = tween(durationMillis = animationDuration)
        ) + fadeOut(
            animationSpec = tween(durationMillis = animationDuration)
        ),
        content = {
            Box(
                modifier = shadow
                    .background(
                        color = colors.backgroundColor,
                        shape = appearance.shape
                    )
                    .padding(horizontal = appearance.containerHorizontalPadding)
            ) {
                    // The scroll lets a long overflow list fit within the popup's height.
                    Column(
                        modifier = Modifier.verticalScroll(
                            rememberScrollState()
                        ),
                        verticalArrangement = Arrangement.Top,
                    ) {
                        // take returns at most the item count. With a count of 0 only the close
                        // button is shown.
                        currentItems.value.take(overFlowItemCount.intValue).forEach { item ->
                            TextButton(
                                onClick = {
                                    item.action()
                                    onDismiss()
                                    dropDown.value = false
                                },
                                modifier = Modifier
                                    .widthIn(min = 1.dp)
                                    .align(Alignment.Start),
                                content = {
                                    Text(text = item.text, color = colors.foregroundColor)
                                },
                            )
                        }
                        // Closing only resets dropDown without calling onDismiss, so if showPopup
                        // is still true the bar fades back in.
                        TextButton(
                            onClick = { dropDown.value = false },
                            modifier = Modifier
                                .widthIn(min = 1.dp)
                                .align(Alignment.Start),
                            content = {
                                Icon(
                                    imageVector = Icons.Filled.Close,
                                    contentDescription = null,
                                    tint = colors.foregroundColor
                                )
                            }
                        )
                    }
            }
        }
    )
}
