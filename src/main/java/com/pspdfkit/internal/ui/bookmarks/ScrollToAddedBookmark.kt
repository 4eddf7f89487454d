package com.pspdfkit.internal.ui.bookmarks

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import com.pspdfkit.bookmarks.Bookmark
import com.pspdfkit.internal.bookmarks.BookmarkListState

/**
 * Scrolls to the newly added bookmark, if any.
 *
 * @param state the state of the bookmark list.
 * @param bookmarks list of all the bookmarks.
 * @param listState the state of the list.
 * @param isBookmarkAdded flag for added bookmark.
 */
internal suspend fun scrollToAddedBookmark(
    state: BookmarkListState,
    bookmarks: List<Bookmark>,
    listState: LazyListState,
    isBookmarkAdded: MutableState<Boolean>,
) {
    // With no added bookmark, nothing happens and the added flag keeps its value.
    state.addedBookmark?.let { addedBookmark ->
        isBookmarkAdded.value = true
        // Looked up by equality in the given list; -1 when absent.
        val addedBookmarkPosition = bookmarks.indexOf(addedBookmark)
        // Only scrolls when the bookmark is found; a bookmark absent from the list causes no scroll.
        if (addedBookmarkPosition != -1) {
            listState.animateScrollToItem(index = addedBookmarkPosition)
        }
    }
}
