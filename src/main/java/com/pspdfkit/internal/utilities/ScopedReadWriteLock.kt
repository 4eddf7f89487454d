package com.pspdfkit.internal.utilities

import java.util.concurrent.locks.ReentrantReadWriteLock

/**
 * A reentrant read-write lock that is held in scope and has method to acquire read or write lock.
 * A lock is never acquired automatically when constructing an instance and never gets released
 * automatically when it is no longer in use. These have to be done manually through [lockRead], [lockWrite],
 * [unlockRead], [unlockWrite].
 * A [ScopedReadWriteLockStore] is used to
 * release this lock once it has been garbage collected.
 *
 * @param id The identifier for this lock.
 * @param lockStore The store that is asked to release this lock when it is finalized.
 */
internal class ScopedReadWriteLock(val id: String, private val lockStore: ScopedReadWriteLockStore) : ReentrantReadWriteLock() {

    /**
     * Acquire the read lock on this lock.
     * @return self, so that this can be acquired and assigned to a new variable in a single expression.
     */
    fun lockRead(): ScopedReadWriteLock {
        // Reentrant: every lockRead needs a matching unlockRead.
        readLock().lock()
        return this
    }

    /**
     * Acquire the write lock on this lock.
     * @return self, so that this can be acquired and assigned to a new variable in a single expression.
     */
    fun lockWrite(): ScopedReadWriteLock {
        // A thread holding the read lock cannot take the write lock here. Such an upgrade blocks
        // forever.
        writeLock().lock()
        return this
    }

    /**
     * Release read lock on this lock.
     */
    fun unlockRead() {
        // Unlocking a lock not held by this thread throws IllegalMonitorStateException.
        readLock().unlock()
    }

    /**
     * Release write lock on this lock.
     */
    fun unlockWrite() {
        writeLock().unlock()
    }

    /**
     * Runs on the finalizer thread whenever garbage collection gets to it. There is no guaranteed
     * timing.
     */
    fun finalize() {
        lockStore.releaseLock(this)
    }
}
