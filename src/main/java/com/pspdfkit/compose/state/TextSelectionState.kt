package com.pspdfkit.compose.state

import androidx.compose.runtime.Immutable
import com.pspdfkit.compose.provider.DocumentTextProvider

/** Text selection interface implementation. */
@Immutable
class TextSelectionState(val selection: DocumentTextProvider.TextRange? = null,
                         selector: TextSelector):
    TextSelector by selector
