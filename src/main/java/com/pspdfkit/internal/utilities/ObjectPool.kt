package com.pspdfkit.internal.utilities

import java.util.ArrayDeque

/**
 * An object pool holding objects available for reuse.
 */
class ObjectPool<T : Any?>(
    private val creator: ObjectCreator<T>,
    private val itemLimit: Int,
) {
    /** Available objects ready to be reused.  */
    private val pool = ArrayDeque<T>()

    fun interface ObjectCreator<T> {
        /**
         * Create a new object of the type specified by the pool.
         *
         * @return the newly created object.
         */
        fun create(): T
    }

    /**
     * Fetch a pooled object. If there isn't one a new one will be created
     * by the registered objectCreator.
     *
     * @return an object from this pool or a newly created one.
     */
    val `object`: T
        get() = if (pool.isEmpty()) {
            creator.create()
        } else {
            // Reuse takes from the head, while returned objects are added at the tail.
            pool.pop()
        }

    /**
     * Return an object to this pool so it can be re-used.
     */
    fun returnObject(pooledObject: T) {
        pool.add(pooledObject)
        trimToSize()
    }

    /** Returns all Objects to this pool.  */
    fun returnObjects(pooledObjects: Collection<out T>) {
        pool.addAll(pooledObjects)
        trimToSize()
    }

    private fun trimToSize() {
        // Drops from the head, so the objects that have waited longest go first. With itemLimit 2
        // and five objects returned, three are discarded. A limit of zero or less keeps nothing.
        while (pool.size > itemLimit) {
            pool.pop()
        }
    }
}
