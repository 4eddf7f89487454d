package com.pspdfkit.internal.ui.dialog.stamps.composables

/**
 * No-argument callback for the stamp grid preview; does nothing.
 */
internal object StampGridComposablePreviewDismiss : () -> Unit {
    /**
     * Empty body, so dismissing the preview changes nothing.
     */
    override fun invoke() {
    }
}
