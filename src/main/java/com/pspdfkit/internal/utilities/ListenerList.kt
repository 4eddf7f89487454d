package com.pspdfkit.internal.utilities

import java.util.concurrent.CopyOnWriteArrayList

/** Listeners in the order they were added, each at most once; safe to change while it is iterated. */
internal class ListenerList<T> : Iterable<T> {
    private val listeners = CopyOnWriteArrayList<T>()

    fun add(listener: T) {
        listeners.addIfAbsent(listener)
    }

    fun remove(listener: T) {
        listeners.remove(listener)
    }

    fun addListener(listener: T) = add(listener)

    fun removeListener(listener: T) = remove(listener)

    fun isNotEmpty(): Boolean = listeners.isNotEmpty()

    override fun iterator(): Iterator<T> = listeners.iterator()
}
