package com.pspdfkit.internal.utilities

import java.util.concurrent.CopyOnWriteArrayList

/**
 * Listeners in the order they were added, each at most once. Iterating works on a snapshot, so a
 * listener may add or remove listeners while being called.
 */
internal class ListenerCollection<T> : Iterable<T> {
    private val listeners = CopyOnWriteArrayList<T>()

    fun add(listener: T) {
        listeners.addIfAbsent(listener)
    }

    fun remove(listener: T) {
        listeners.remove(listener)
    }

    fun clear() = listeners.clear()

    override fun iterator(): Iterator<T> = listeners.iterator()
}
