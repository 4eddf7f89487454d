package com.pspdfkit.internal.ui.dialog.stamps.composables

import androidx.compose.foundation.Image
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.asImageBitmap
import androidx.core.graphics.drawable.toBitmap

/** The accept icon of the custom stamp creator, tinted by its style. */
@Composable
internal fun CustomStampAcceptIcon(styling: StampPickerStyleHelper) {
    styling.customStampAcceptIcon?.let { Image(bitmap = it.toBitmap().asImageBitmap(), contentDescription = null) }
}
