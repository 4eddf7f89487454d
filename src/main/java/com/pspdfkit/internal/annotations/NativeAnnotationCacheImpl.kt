/*
 * Caches NativeAnnotation objects in an LRU cache keyed by the identifier of the holders this
 * class creates. putNativeAnnotation wraps the annotation in a NativeAnnotationHolderImpl bound to
 * this cache and the given manager, stores it under that holder's identifier and returns the
 * holder. Later lookups and removals take the same holder, and any other holder implementation
 * throws IllegalStateException.
 */
package com.pspdfkit.internal.annotations

import androidx.collection.LruCache
import com.pspdfkit.internal.jni.NativeAnnotation
import com.pspdfkit.internal.jni.NativeAnnotationManager

internal class NativeAnnotationCacheImpl(cacheSize: Int) : NativeAnnotationCache {

  private fun getCacheIdentifier(nativeAnnotationHolder: NativeAnnotationHolder): Long {
    return if (nativeAnnotationHolder is NativeAnnotationHolderImpl) {
      nativeAnnotationHolder.nativeAnnotationIdentifier
    } else {
      throw IllegalStateException("Unsupported implementation for NativeAnnotationHolder.")
    }
  }

  /**
   * Capacity counts entries; once it is full, each put evicts the least recently used annotation.
   */
  private val lru = LruCache<Long, NativeAnnotation>(cacheSize)

  override fun clear() {
    lru.evictAll()
  }

  override fun getNativeAnnotation(nativeAnnotationHolder: NativeAnnotationHolder): NativeAnnotation? {
    return if (nativeAnnotationHolder is NativeAnnotationHolderImpl) {
      // Returns null once the entry has been evicted or removed.
      lru[getCacheIdentifier(nativeAnnotationHolder)]
    } else {
      throw IllegalStateException("Unsupported implementation for NativeAnnotationHolder.")
    }
  }

  override val size: Int
    get() = lru.size()

  override fun putNativeAnnotation(
    nativeAnnotation: NativeAnnotation,
    nativeAnnotationManager: NativeAnnotationManager
  ): NativeAnnotationHolder {
    val nativeAnnotationHolder = NativeAnnotationHolderImpl(this, nativeAnnotationManager, nativeAnnotation)
    lru.put(nativeAnnotationHolder.nativeAnnotationIdentifier, nativeAnnotation)
    return nativeAnnotationHolder
  }

  override fun removeNativeAnnotation(nativeAnnotationHolder: NativeAnnotationHolder) {
    lru.remove(getCacheIdentifier(nativeAnnotationHolder))
  }
}
