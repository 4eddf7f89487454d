package com.pspdfkit.internal.ui.bookmarks

/**
 * A lambda action that does nothing.
 */
internal object PreviewEmptyAction : () -> Unit {

    /**
     * Ignores every call, so the action has no effect.
     */
    override fun invoke() {
        // no-op.
    }
}
