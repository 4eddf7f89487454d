package com.pspdfkit.internal.ui.dialog.signatures

import androidx.compose.ui.platform.ComposeView

/** The add-signature panel slides in from the dialog's end edge... */
internal fun addSignatureEnterOffset(view: ComposeView): Int = view.width

/** ...and slides back out there. */
internal fun addSignatureExitOffset(view: ComposeView): Int = view.width
