package com.pspdfkit.internal.ui.dialog.utils

import android.content.Context
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import com.pspdfkit.R

/** Colours and title size (px) of the SDK's modal dialogs. */
data class ModalDialogStyle(
    @ColorInt val titleTextColor: Int,
    val titleTextSize: Float,
    @ColorInt val titleColor: Int,
    @ColorInt val titleIconsColor: Int,
) {
    companion object {
        /** The default style: white title text and icons on the SDK colour. */
        @JvmStatic
        fun fromTheme(context: Context) = ModalDialogStyle(
            ContextCompat.getColor(context, R.color.pspdf__color_white),
            context.resources.getDimension(R.dimen.pspdf__dialog_title_text_size),
            ContextCompat.getColor(context, R.color.pspdf__color),
            ContextCompat.getColor(context, R.color.pspdf__color_white),
        )
    }
}
