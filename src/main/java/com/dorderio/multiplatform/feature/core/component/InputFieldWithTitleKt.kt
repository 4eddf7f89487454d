/*
 * Renders a titled text input: a header row with the title, an optional-field label and a
 * character counter, stacked above an InputField. The caller owns the text, and each edit is sent
 * out through onInputChange and comes back as the new input. The same onFocusChange callback runs
 * on both gaining and losing focus, so it cannot tell which one happened on its own.
 */
package com.dorderio.multiplatform.feature.core.component

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import org.jetbrains.compose.resources.StringResource
import org.jetbrains.compose.resources.stringResource
import resources.Res
import resources.optional

@OptIn(ExperimentalLayoutApi::class) // FlowRow is still experimental in Compose 1.7
@Composable
fun InputFieldWithTitle(
    input: String,
    height: Float,
    titleRes: StringResource,
    placeholder: StringResource? = null,
    maxLength: Int? = null,
    showCounter: Boolean,
    onInputChange: (String) -> Unit,
    onDone: () -> Unit = {},
    minLines: Int,
    enabled: Boolean,
    showOptionalLabel: Boolean,
    onFocusChange: () -> Unit = {},
    onPlaceholderClick: () -> Unit = {},
) {
    Column(
        Modifier
            .fillMaxWidth()
            .padding(vertical = 8.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // FlowRow lets the label and counter wrap below the title when the row is too narrow for
        // all of them.
        FlowRow(
            Modifier
                .fillMaxWidth()
                .padding(top = 8.dp)
                .padding(horizontal = 16.dp),
            horizontalArrangement = Arrangement.Start
        ) {
            Text(
                text = stringResource(titleRes),
                style = MaterialTheme.typography.headlineSmall
            )
            if (showOptionalLabel)
                Text(
                    text = stringResource(Res.string.optional),
                    modifier = Modifier.padding(start = 4.dp),
                    color = MaterialTheme.colorScheme.onBackground,
                    style = MaterialTheme.typography.headlineSmall
                )
            // The counter needs both flags: with maxLength null it is hidden even if showCounter
            // is true. It counts trimmed text, so "  ab " shows 2. maxLength is not passed to
            // InputField, so nothing here limits typing.
            if (showCounter && maxLength != null) {
                // The weighted spacer takes the leftover width, which pushes the counter to the
                // end of the row.
                Spacer(Modifier.weight(1f))
                CharacterCounter(
                    currentLength = input.trim().length,
                    maxLength = maxLength
                )
            }
        }
        // The Float height becomes dp here, so 120f gives 120.dp. minLines only picks the line
        // mode: 0 or 1 gives a single line and 3 gives multiple lines.
        InputField(
            input = input,
            height = height.dp,
            placeholder = placeholder,
            onValueChange = onInputChange,
            onSubmit = onDone,
            imeAction = ImeAction.Done,
            keyboardController = LocalSoftwareKeyboardController.current,
            isSingleLine = minLines <= 1,
            onGainFocus = onFocusChange,
            onLoseFocus = onFocusChange,
            enabled = enabled,
            onPlaceholderClick = onPlaceholderClick
        )
    }
}
