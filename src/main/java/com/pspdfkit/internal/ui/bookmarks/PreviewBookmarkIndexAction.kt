package com.pspdfkit.internal.ui.bookmarks

import com.pspdfkit.bookmarks.Bookmark

/**
 * A callback that does nothing.
 */
internal object PreviewBookmarkIndexAction : (Bookmark, Int) -> Unit {

    /**
     * Ignores the bookmark and index, so calls have no effect.
     */
    override fun invoke(bookmark: Bookmark, index: Int) {
        // No-op.
    }
}
