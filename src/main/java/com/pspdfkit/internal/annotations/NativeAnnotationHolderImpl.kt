package com.pspdfkit.internal.annotations

import com.pspdfkit.internal.jni.NativeAnnotation
import com.pspdfkit.internal.jni.NativeAnnotationManager

/** Holds a native annotation through the cache; it reads it back from the cache while cached. */
internal class NativeAnnotationHolderImpl(
    private val cache: NativeAnnotationCache,
    private val nativeAnnotationManager: NativeAnnotationManager,
    private val annotation: NativeAnnotation,
) : NativeAnnotationHolder {
    val nativeAnnotationIdentifier: Long = annotation.identifier

    override val nativeAnnotation: NativeAnnotation
        get() = cache.getNativeAnnotation(this) ?: annotation

    override fun release() {
        cache.removeNativeAnnotation(this)
        nativeAnnotationManager.releaseAnnotation(annotation)
    }
}
