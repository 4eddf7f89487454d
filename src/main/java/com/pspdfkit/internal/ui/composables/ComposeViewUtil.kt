package com.pspdfkit.internal.ui.composables

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.ComposeView

/** A view showing [content]; it composes once attached to a window of a lifecycle owner. */
internal fun createComposeView(context: Context, content: @Composable () -> Unit = {}): ComposeView =
    ComposeView(context).apply { setContent(content) }
