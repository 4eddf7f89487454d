/*
 * Popup menu entry whose label is a plain string given directly.
 */
package com.pspdfkit.compose.ui

data class PopupMenuItemImpl(
    override val text: String,
    override val action: () -> Unit,
): PopupMenuItem
