package com.pspdfkit.internal.views.outline.embed

import com.pspdfkit.document.files.EmbeddedFile
import com.pspdfkit.internal.configuration.theming.OutlineViewThemeConfiguration

/** The embedded files tab: its theme and the files (null until listed). */
internal data class EmbeddedFilesState(
    val themeConfiguration: OutlineViewThemeConfiguration? = null,
    val embeddedFiles: List<EmbeddedFile>? = null,
)
