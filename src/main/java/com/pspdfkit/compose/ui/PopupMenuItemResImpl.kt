/*
 * Popup menu entry whose label is read from a string resource once, at construction.
 */
package com.pspdfkit.compose.ui

import android.content.Context
import androidx.annotation.StringRes

data class PopupMenuItemResImpl(
    val context: Context,
    @StringRes val textId: Int,
    override val action: () -> Unit,
): PopupMenuItem {

    override val text: String = context.getString(textId)

}
