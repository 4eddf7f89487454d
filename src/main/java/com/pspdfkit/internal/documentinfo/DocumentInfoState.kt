package com.pspdfkit.internal.documentinfo

import com.pspdfkit.internal.configuration.theming.ThemeConfiguration
import com.pspdfkit.internal.ui.documentinfo.DocumentInfoGroup

/**
 * Represents the state of the document info screen.
 *
 * @param isReadOnly Whether the document is read-only.
 * @param list The groups of document information.
 * @param isInEditingMode Whether the document info is in editing mode.
 * @param themeConfiguration The theme configuration for the document info screen.
 * @param savedFailed Whether saving the edited document info failed.
 */
internal data class DocumentInfoState(
    val isReadOnly: Boolean = true,
    val list: List<DocumentInfoGroup> = emptyList(),
    val isInEditingMode: Boolean = false,
    val themeConfiguration: ThemeConfiguration? = null,
    val savedFailed: Boolean = false
)
