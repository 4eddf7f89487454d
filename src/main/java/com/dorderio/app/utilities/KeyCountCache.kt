package com.dorderio.app.utilities

import java.util.concurrent.ConcurrentHashMap

/**
 * Thread-safe counts by key.
 */
object KeyCountCache {
    /**
     * ConcurrentHashMap rejects null keys and values.
     */
    val keyCountCache: MutableMap<String, Int> = ConcurrentHashMap()
}
