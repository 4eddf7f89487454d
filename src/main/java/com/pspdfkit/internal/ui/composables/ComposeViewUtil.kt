package com.pspdfkit.internal.ui.composables

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.ComposeView

/** A ComposeView showing [content] (nothing until content is set). */
internal fun createComposeView(context: Context, content: @Composable () -> Unit = {}): ComposeView =
    ComposeView(context).apply { setContent(content) }
