package com.pspdfkit.internal.ui.bookmarks

import com.pspdfkit.bookmarks.Bookmark

/**
 * A lambda action that does nothing.
 */
internal object PreviewBookmarkClickAction : (Bookmark) -> Unit {

    /**
     * Ignores the clicked bookmark, so clicks have no effect.
     */
    override fun invoke(it: Bookmark) {
        // no-op.
    }
}
