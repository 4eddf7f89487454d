/*
 * Supplies the lazy-list footer, which is shown with animation only while the item list is
 * non-empty. AnimatedFooterContent builds it from the same state, items, theme and values.
 */
package com.pspdfkit.internal.ui.annotations

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.pspdfkit.internal.annotations.AnnotationListValues
import com.pspdfkit.internal.annotations.AnnotationsListState
import com.pspdfkit.internal.configuration.theming.OutlineViewThemeConfiguration
import com.pspdfkit.internal.views.outline.annotations.ListItem

internal class AnnotationsListFooterLambda(
    private val listItems: List<ListItem>,
    private val state: AnnotationsListState,
    private val theme: OutlineViewThemeConfiguration,
    private val values: AnnotationListValues,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        // The receiver `this` here is the AnimatedVisibilityScope, which is passed on to the
        // footer content.
        AnimatedVisibility(visible = listItems.isNotEmpty()) { AnimatedFooterContent(state = state, listItems = listItems, theme = theme, values = values)(this) }
    }
}
