package com.dorderio.core.base.recycler

import com.dorderio.core.base.dpToPx

import kotlinx.coroutines.sync.withLock

/**
 * Sets this instance's items, then moves to the selected position if there is one.
 */
internal suspend inline fun <T> Recycler<T>.setItemsLocked(items: Collection<T>) {
    listMutex.withLock {
        // Reset inside the lock, together with the list replacement.
        scrollIsSettling = false
        this.items.clear()
        this.items.addAll(items)
    }

    notifyChanged(true)

    // -1 means no selection; resetting it makes the jump happen only once.
    if (selectedPosition > -1 && !isEmptyResult) {
        scrollToPositionWithOffset(selectedPosition, dpToPx(16))
        selectedPosition = -1
    }
}
