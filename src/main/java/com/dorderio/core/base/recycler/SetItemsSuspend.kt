package com.dorderio.core.base.recycler

import androidx.core.view.isVisible

import kotlinx.coroutines.sync.withLock

/** Shows the cached items while there are no items yet, then the pending items loaded in the background. */
internal suspend inline fun <T> Recycler<T>.setItemsSuspend() {
    // Cached items are copied in only when the list is empty, so existing items are kept.
    if (items.isEmpty())
        currentItems?.let { items ->
            listMutex.withLock {
                // Here items means currentItems and this.items is the recycler's list.
                this.items.clear()
                this.items.addAll(items)
            }

            notifyChanged(true)
        }

    placeholderView?.isVisible = false
    refreshState()
    notifyDataSetChangedLocked()
    onClear()
}
