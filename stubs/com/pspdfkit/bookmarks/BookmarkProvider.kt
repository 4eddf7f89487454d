/* Stand-in for the PDF SDK's public API (the SDK can't be had here): a document's bookmarks, kept in memory in list order. */
package com.pspdfkit.bookmarks

class BookmarkProvider {
    private val bookmarks = ArrayList<Bookmark>()

    @Synchronized
    fun getBookmarks(): List<Bookmark> = ArrayList(bookmarks)

    @Synchronized
    fun addBookmark(bookmark: Bookmark): Boolean = if (bookmark in bookmarks) false else bookmarks.add(bookmark)

    @Synchronized
    fun removeBookmark(bookmark: Bookmark): Boolean = bookmarks.remove(bookmark)

    /** Moves [bookmark] to [index] in the list (clamped to the list). */
    @Synchronized
    fun moveBookmark(bookmark: Bookmark, index: Int) {
        if (!bookmarks.remove(bookmark)) return
        bookmarks.add(index.coerceIn(0, bookmarks.size), bookmark)
    }
}
