/* Stand-in for the PDF SDK's public API (the SDK can't be had here): a bookmark on a page, kept in memory. */
package com.pspdfkit.bookmarks

import java.util.UUID

class Bookmark(val uuid: String, var name: String?, val pageIndex: Int?) {
    constructor(name: String?, pageIndex: Int) : this(UUID.randomUUID().toString(), name, pageIndex)

    override fun equals(other: Any?): Boolean = other is Bookmark && other.uuid == uuid

    override fun hashCode(): Int = uuid.hashCode()

    override fun toString(): String = "Bookmark($name, page $pageIndex)"
}
