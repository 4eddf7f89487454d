/*
 * Supplies composable content that emits nothing when invoked.
 */
package com.pspdfkit.internal.ui.composables

import androidx.compose.runtime.Composable

private object ComposeViewUtilLambda1 {

    // Empty composable content
    @Composable
    operator fun invoke() {
    }
}
