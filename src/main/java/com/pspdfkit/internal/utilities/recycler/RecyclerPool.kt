package com.pspdfkit.internal.utilities.recycler

/** Keeps up to [capacity] recycled objects and hands them out again before creating new ones. */
internal class RecyclerPool<T>(private val capacity: Int) {
    private val pool = ArrayDeque<T>()

    operator fun get(create: () -> T): T = pool.removeLastOrNull() ?: create()

    fun recycle(item: T) {
        if (pool.size < capacity && item !in pool) pool.addLast(item)
    }
}
