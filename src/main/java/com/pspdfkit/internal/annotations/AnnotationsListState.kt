package com.pspdfkit.internal.annotations

import com.pspdfkit.configuration.PdfConfiguration
import com.pspdfkit.internal.configuration.theming.OutlineViewThemeConfiguration
import com.pspdfkit.internal.views.outline.annotations.ListItem

/** What the annotation list shows: the grouped items, loading, and whether editing is possible. */
data class AnnotationsListState(
    val themeConfiguration: OutlineViewThemeConfiguration? = null,
    val editAnnotationEnabled: Boolean = true,
    val reorderingEnabled: Boolean = true,
    val configuration: PdfConfiguration? = null,
    val annotationsEditingEnabled: Boolean = false,
    val annotations: List<ListItem> = emptyList(),
    val loadingAnnotationsList: Boolean = false,
    val searchVisible: Boolean = true,
)
