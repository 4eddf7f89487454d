package com.dorderio.core.base.recycler

import com.dorderio.core.util.backgroundDispatcher

import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/** Replaces the items with [pendingItems] loaded in the background; does nothing when there are none. */
internal suspend inline fun <T> Recycler<T>.notifyDataSetChangedLocked() {
    // A null result returns before locking, so items stay unchanged and nothing is refreshed.
    val pi = withContext(backgroundDispatcher()) { pendingItems } ?: return

    listMutex.withLock {
        items.clear()
        items.addAll(pi)
    }

    // Refresh only after the lock is released.
    refreshList()
}
