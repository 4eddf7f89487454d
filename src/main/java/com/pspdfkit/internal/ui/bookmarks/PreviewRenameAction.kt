package com.pspdfkit.internal.ui.bookmarks

import com.pspdfkit.bookmarks.Bookmark

/**
 * A callback that does nothing.
 */
internal object PreviewRenameAction : (Bookmark, String) -> Unit {

    /**
     * Ignores both arguments, so rename requests have no effect.
     */
    override fun invoke(bookmark: Bookmark, name: String) {
        // no-op.
    }
}
