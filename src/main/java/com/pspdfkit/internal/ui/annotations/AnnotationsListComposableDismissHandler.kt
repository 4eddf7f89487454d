/*
 * Builds the confirmation callback for a swipe-to-dismiss annotation row.
 */
package com.pspdfkit.internal.ui.annotations

import androidx.compose.material.DismissValue
import com.pspdfkit.internal.views.outline.annotations.ListItem

@Suppress("FunctionName")
internal inline fun AnnotationsListComposableDismissHandler(
    crossinline onDeleteConfirmed: (ListItem) -> Unit,
    listItem: ListItem,
): (DismissValue) -> Boolean = { value ->
    if (value == DismissValue.DismissedToStart) {
        // Only an end-to-start swipe reports deletion, yet every state change is accepted.
        onDeleteConfirmed(listItem)
    }
    true
}
