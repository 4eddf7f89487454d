package com.dorderio.core.base

import android.os.Handler
import android.os.Looper

object TaskScheduler {
    /** Runs [block] on the main thread after [delayMs]. */
    fun schedule(delayMs: Long, block: () -> Unit) {
        Handler(Looper.getMainLooper()).postDelayed(block, delayMs)
    }
}
