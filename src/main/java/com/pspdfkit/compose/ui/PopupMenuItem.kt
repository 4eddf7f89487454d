/*
 * A popup menu entry: its displayed label and the action to run.
 */
package com.pspdfkit.compose.ui

interface PopupMenuItem {
    val text: String

    val action: () -> Unit
}
