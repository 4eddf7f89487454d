/*
 * Renders the annotations list footer by passing AnnotationListFooter the loading flag from the
 * shared list state, the current item count, the theme's default text colour and the footer
 * padding. The footer spans the full width and carries a test tag.
 */
package com.pspdfkit.internal.ui.annotations

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.pspdfkit.internal.annotations.AnnotationListValues
import com.pspdfkit.internal.annotations.AnnotationsListState
import com.pspdfkit.internal.configuration.theming.OutlineViewThemeConfiguration
import com.pspdfkit.internal.views.outline.annotations.ListItem
import com.pspdfkit.utils.debugTestTag

internal class AnimatedFooterContent(
    private val state: AnnotationsListState,
    private val listItems: List<ListItem>,
    private val theme: OutlineViewThemeConfiguration,
    private val values: AnnotationListValues,
) {
    /**
     * Takes the AnimatedVisibilityScope so it can be called from AnimatedVisibility content, but
     * the scope itself goes unused.
     */
    @Composable
    operator fun invoke(visibilityScope: AnimatedVisibilityScope) {
        AnnotationListFooter(
            isLoadingAnnotations = state.loadingAnnotationsList,
            listSize = listItems.size,
            textColor = theme.defaultTextColor,
            padding = values.footerPadding,
            modifier = Modifier.fillMaxWidth().debugTestTag("Annotations List Footer"),
        )
    }
}
