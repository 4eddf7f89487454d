package com.pspdfkit.internal.ui.dialog.utils

import androidx.annotation.ColorInt

/** Title bar look of the SDK's modal dialogs. */
data class ModalDialogStyle(
    @ColorInt val titleTextColor: Int,
    /** In pixels. */
    val titleTextSize: Float,
    @ColorInt val titleColor: Int,
    @ColorInt val titleIconsColor: Int,
)
