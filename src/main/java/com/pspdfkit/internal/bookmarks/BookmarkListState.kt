/*
 * Bundles everything the bookmark list shows into one snapshot, and each change is made by copying
 * it with some fields replaced.
 */
package com.pspdfkit.internal.bookmarks

import com.pspdfkit.bookmarks.Bookmark
import com.pspdfkit.internal.configuration.theming.ThemeConfiguration

/**
 * dirtyPages is a mutable set, yet updates build a new set so that each copy compares unequal to
 * the one before.
 */
internal data class BookmarkListState(
    val themeConfiguration: ThemeConfiguration? = null,
    val bookmarks: List<Bookmark> = emptyList(),
    val currentPage: Int = 0,
    val bookmarkMetadataResolver: BookmarkThumbnailProvider? = null,
    val showPageLabels: Boolean = false,
    val addButtonEnabled: Boolean = false,
    val bookmarkRenamingEnabled: Boolean = true,
    val bookmarkEditingEnabled: Boolean = true,
    val dirtyPages: MutableSet<Int> = linkedSetOf(),
    val isParentVisible: Boolean = false,
    val addedBookmark: Bookmark? = null
)
