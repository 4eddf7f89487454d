/*
 * Handles a confirmed rename by hiding the rename dialog, then passing the new name with the
 * currently clicked bookmark to the rename callback.
 */
package com.pspdfkit.internal.ui.bookmarks

import androidx.compose.runtime.MutableState
import com.pspdfkit.bookmarks.Bookmark

/**
 * An action that renames the bookmark that was clicked.
 */
internal class RenameBookmarkAction constructor(
    private val shouldShowRenameDialog: MutableState<Boolean>,
    private val clickedBookmark: MutableState<Bookmark?>,
    private val onRenameBookMark: (bookmark: Bookmark, newName: String) -> Unit,
) : (String) -> Unit {
    override fun invoke(newName: String) {
        shouldShowRenameDialog.value = false
        // With no clicked bookmark the dialog still closes, but no rename happens.
        clickedBookmark.value?.let { bookmark ->
            onRenameBookMark(bookmark, newName)
        }
    }
}
