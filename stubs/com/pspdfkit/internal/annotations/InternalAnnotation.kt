/* Stand-in for the PDF SDK's public API (the SDK can't be had here): an annotation's internal side: a property map and its native handle. */
package com.pspdfkit.internal.annotations

import com.pspdfkit.annotations.Annotation
import com.pspdfkit.internal.jni.NativeAnnotation

class InternalAnnotation(private val annotation: Annotation) {
    private val properties = AnnotationPropertyMap()
    var nativeAnnotation: NativeAnnotation? = null

    fun getProperties(): AnnotationPropertyMap = properties

    class AnnotationPropertyMap {
        private val values = HashMap<Int, Any?>()
        fun set(key: Int, value: Any?) { synchronized(values) { values[key] = value } }
        fun get(key: Int): Any? = synchronized(values) { values[key] }
    }
}
