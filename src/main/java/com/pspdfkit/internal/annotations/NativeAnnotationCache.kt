package com.pspdfkit.internal.annotations

import com.pspdfkit.internal.jni.NativeAnnotation
import com.pspdfkit.internal.jni.NativeAnnotationManager

import kotlin.jvm.JvmStatic

/**
 * Holders are returned instead of the annotations themselves, because cached entries can be
 * evicted. Callers must expect getNativeAnnotation to return null for a holder they still have.
 */
interface NativeAnnotationCache {
    /**
     * Adds the given [nativeAnnotation] into the cache.
     * The cache stores a [NativeAnnotationHolder] that holds the reference to the [NativeAnnotation]
     * that has to be retrieved.
     *
     * @param nativeAnnotation the [NativeAnnotation] instance that we want to hold.
     * @param nativeAnnotationManager native annotation manager, needed to hold the annotation.
     * @return [NativeAnnotationHolder] object that can be used to fetch [NativeAnnotation] while it's still in the cache.
     */
    fun putNativeAnnotation(
        nativeAnnotation: NativeAnnotation,
        nativeAnnotationManager: NativeAnnotationManager
    ): NativeAnnotationHolder

    /**
     * Retrieves [NativeAnnotation] from the cache if it was not evicted.
     *
     * @param nativeAnnotationHolder the holder that was stored in the cache, used as the key of lookup.
     * @return the cached [NativeAnnotation], or null if it was evicted from the cache
     */
    fun getNativeAnnotation(nativeAnnotationHolder: NativeAnnotationHolder): NativeAnnotation?

    /**
     * Remove the [NativeAnnotation] from the [NativeAnnotationCache] mapped object using the [nativeAnnotationHolder].
     */
    fun removeNativeAnnotation(nativeAnnotationHolder: NativeAnnotationHolder)

    /**
     * The size of this cache instance.
     * @return cache size
     */
    val size: Int

    /** Clears all entries in the cache */
    fun clear()

    companion object {
        // @JvmStatic lets Java call NativeAnnotationCache.createInstance directly, without going
        // through Companion.
        @JvmStatic
        fun createInstance(cacheSize: Int): NativeAnnotationCache {
            // cacheSize is passed straight to NativeAnnotationCacheImpl without any checks here.
            return NativeAnnotationCacheImpl(cacheSize)
        }
    }
}
