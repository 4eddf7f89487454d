package com.pspdfkit.internal.utilities

import java.lang.ref.WeakReference

/**
 * The lock has a strong reference to the store.
 * The store has a WeakReference to the lock,
 * so unused locks can be garbage collected.
 */
internal class ScopedReadWriteLockStore {
    private val lockStorage = hashMapOf<String, WeakReference<ScopedReadWriteLock>>()

    fun get(lockId: String): ScopedReadWriteLock = synchronized(lockStorage) {
        lockStorage[lockId]?.get() ?: ScopedReadWriteLock(lockId, this)
            .also { lockStorage[lockId] = WeakReference(it) }
    }

    fun releaseLock(lock: ScopedReadWriteLock) {
        synchronized(lockStorage) {
            // A finalized lock's reference is already cleared; a live entry is a newer lock of the same id.
            if (lockStorage[lock.id]?.get() == null) lockStorage.remove(lock.id)
        }
    }
}
