package com.pspdfkit.internal.ui.dialog.stamps

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

/**
 * Observes view model state changes.
 *
 * Event handling is delegated to the corresponding methods in the [StampPickerDialog].
 */
internal fun CoroutineScope.observeViewModel(dialog: StampPickerDialog) {
    launch {
        // The value is unused: each emission just makes the dialog reread state, and collectLatest
        // cancels a still-running handler when newer data arrives.
        dialog.viewModel.stampData.collectLatest {
            dialog.collectStampData()
        }
    }

    launch {
        dialog.viewModel.customStampAnnotation.collectLatest {
            dialog.collectCustomStamp(it)
        }
    }
}
