package com.dorderio.core.base.recycler

import com.dorderio.core.base.CoreConfig

/** Passes this recycler to the registered handler, if there is one. */
internal fun Recycler<*>.clearRefreshIfActive() {
    // When no handler is registered, the safe call skips this and nothing happens.
    CoreConfig.recyclerHandler?.clearRefresh(this)
}
