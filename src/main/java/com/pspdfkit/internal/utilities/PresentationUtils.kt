package com.pspdfkit.internal.utilities

import android.graphics.Color

internal object PresentationUtils {
    /** The text colours offered for a custom stamp. */
    @JvmField
    val ANNOTATION_PICKER_DEFAULT_CUSTOM_STAMP_COLORS: List<Int> = listOf(
        Color.rgb(0, 0, 0), Color.rgb(209, 26, 26), Color.rgb(34, 110, 226), Color.rgb(33, 150, 83),
    )
}
