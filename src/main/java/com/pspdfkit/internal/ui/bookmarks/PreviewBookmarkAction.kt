package com.pspdfkit.internal.ui.bookmarks

import com.pspdfkit.bookmarks.Bookmark

/**
 * A lambda action that does nothing.
 */
internal object PreviewBookmarkAction : (Bookmark) -> Unit {

    /**
     * Ignores the bookmark, so calling this has no effect.
     */
    override fun invoke(it: Bookmark) {
        // no-op.
    }
}
