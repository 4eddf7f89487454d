/*
 * Draws a rounded, bordered text input inside a padded box, with an optional placeholder laid over
 * it while the text is empty. The caller owns the text: the field shows input and passes each edit
 * to onValueChange, which by default drops it, so the field stays unchanged unless the caller
 * feeds the new text back. Focus changes recolor the border and call onGainFocus or onLoseFocus.
 * The Done IME action hides the keyboard and calls onSubmit. Tapping the placeholder moves focus
 * into the field through a shared FocusRequester.
 */
@file:JvmName("InputFieldKt")

package com.dorderio.multiplatform.feature.core.component

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import org.jetbrains.compose.resources.StringResource
import org.jetbrains.compose.resources.stringResource
import ui.clickableWithoutRipple

/**
 * The same height sets both the outer box and the text field. isSingleLine also decides whether
 * the text and placeholder are centered vertically or start at the top.
 */
@Composable
fun InputField(
    input: String,
    height: Dp,
    placeholder: StringResource? = null,
    onValueChange: (String) -> Unit = ::ignoreInput,
    onSubmit: () -> Unit,
    imeAction: ImeAction,
    keyboardController: SoftwareKeyboardController? = null,
    isSingleLine: Boolean,
    onGainFocus: () -> Unit,
    onLoseFocus: () -> Unit,
    enabled: Boolean = true,
    onPlaceholderClick: () -> Unit = {}
) {
    // The remember key is input, so this is rebuilt from input.isEmpty() on every text change.
    // After a click hides the placeholder, clearing the text back to "" makes it visible again.
    val showPlaceholder = remember(input) {
        mutableStateOf(input.isEmpty())
    }
    // This is shared by the text field and the placeholder click handler, so a tap on the overlay
    // can move focus into the field underneath.
    val focusRequester = remember { FocusRequester() }

    val theme = MaterialTheme
    val typography = theme.typography
    val colors = theme.colorScheme

    val focusedColor = colors.secondary
    val unfocusedColor = colors.outline

    val backgroundColor = colors.surface
    val placeholderColor = colors.onBackground
    val cornerRadius = 12.dp

    val borderStrokeWidth = 1.dp
    val accentColor = focusedColor
    // This is not keyed, so it keeps its value across recompositions. It starts as the outline
    // color and changes only in onFocusChanged.
    val borderColor = remember {
        mutableStateOf(unfocusedColor.copy())
    }

    val editTextFont = typography.titleMedium

    Box(
        modifier = Modifier
            .padding(top = 18.dp)
            .padding(horizontal = 16.dp)
            .fillMaxWidth()
            .height(height = height)
            .background(
                color = backgroundColor,
                shape = RoundedCornerShape(size = cornerRadius)
            )
            .border(
                width = borderStrokeWidth,
                color = borderColor.value,
                shape = RoundedCornerShape(size = cornerRadius)
            )
            .padding(
                horizontal = 16.dp,
                vertical = 12.dp
            ),
        contentAlignment = Alignment.Center
    ) {
        BasicTextField(
            value = input,
            onValueChange = onValueChange,
            modifier = Modifier
                .run {
                    // For a single line, wrapContentHeight inside the fixed height centers the one
                    // text line vertically. Multi-line text fills the height from the top.
                    if (isSingleLine) fillMaxWidth().height(height = height).wrapContentHeight()
                    else fillMaxWidth().height(height = height)
                }
                .focusRequester(focusRequester = focusRequester)
                .onFocusChanged { focusState ->
                    borderColor.value = when {
                        // The border follows hasFocus, but the callbacks below follow isFocused.
                        // If focus is only inside a child, the border shows focused while
                        // onLoseFocus is called.
                        !focusState.hasFocus -> unfocusedColor
                        else -> focusedColor
                    }

                    if (focusState.isFocused) onGainFocus()
                    else onLoseFocus()

                },
            enabled = enabled,
            singleLine = isSingleLine,
            textStyle = editTextFont,
            keyboardOptions = KeyboardOptions.Default.copy(
                imeAction = imeAction
            ),
            keyboardActions = if (imeAction == ImeAction.Done) {
                // Only ImeAction.Done wires onSubmit. Any other action uses the default handlers,
                // so onSubmit is never called.
                KeyboardActions(
                    onDone = {
                        keyboardController?.hide()
                        onSubmit()
                    },
                )
            } else KeyboardActions.Default,
            cursorBrush = SolidColor(value = accentColor),
        )

        // The overlay is drawn after the text field in the same Box, so it sits on top and catches
        // taps while it is visible.
        if (showPlaceholder.value) {
            Box(
                modifier = Modifier
                    .run {
                        if (isSingleLine) fillMaxSize().wrapContentHeight()
                        else fillMaxSize()
                    }
                    .clickableWithoutRipple(interactionSource = null) {
                        // request focus and hide placeholder
                        focusRequester.requestFocus()
                        // This hides the overlay at once, before any text is typed. It stays
                        // hidden until input changes and the remember block runs again.
                        showPlaceholder.value = false
                        onPlaceholderClick()
                    },
                contentAlignment = Alignment.TopStart
            ) {
                // With a null placeholder the overlay box still exists and catches clicks, but it
                // shows no text.
                placeholder?.let {
                    Text(
                        text = stringResource(placeholder),
                        style = editTextFont.copy(color = placeholderColor),
                        textAlign = TextAlign.Start
                    )
                }
            }
        }

    }
}

/** The default input handler: drops the text. */
fun ignoreInput(input: String) {}
