package com.dorderio.core.base

import com.dorderio.core.base.recycler.Recycler

/** Tells the app when a list screen comes into view while idle. */
object RecyclerEvents {
    fun interface Listener {
        fun onVisible(recycler: Recycler<*>)
    }

    var listener: Listener? = null
}

/** Settings the app gives the core framework. */
object CoreConfig {
    /** Told when a list's refresh is cleared in the background. */
    fun interface RecyclerHandler {
        fun clearRefresh(recycler: Recycler<*>)
    }

    var recyclerHandler: RecyclerHandler? = null
}
