/* Stand-in for the PDF SDK's native engine (the engine can't be had here): the native annotation manager; it counts the handles it hands out. */
package com.pspdfkit.internal.jni

class NativeAnnotationManager {
    private val released = HashSet<Long>()

    fun releaseAnnotation(annotation: NativeAnnotation) {
        synchronized(released) { released.add(annotation.identifier) }
    }

    fun isReleased(annotation: NativeAnnotation): Boolean = synchronized(released) { annotation.identifier in released }
}
