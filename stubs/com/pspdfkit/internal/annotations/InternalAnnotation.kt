/* Stand-in for the PDF SDK's public API (the SDK can't be had here): an annotation's internal side: a property map and its native handle. */
package com.pspdfkit.internal.annotations

import com.pspdfkit.annotations.Annotation
import com.pspdfkit.annotations.actions.Action
import com.pspdfkit.annotations.actions.AnnotationTriggerEvent
import com.pspdfkit.internal.annotations.actions.AdditionalActions
import com.pspdfkit.internal.model.InternalPdfDocument
import com.pspdfkit.internal.jni.NativeAnnotation

class InternalAnnotation(private val annotation: Annotation) {
    private val properties = AnnotationPropertyMap()
    var nativeAnnotation: NativeAnnotation? = null

    fun getProperties(): AnnotationPropertyMap = properties

    /** The document the annotation is attached to, or null while detached. */
    var internalDocument: InternalPdfDocument? = null
    val additionalActions = AdditionalActions()

    fun getAdditionalAction(event: AnnotationTriggerEvent): Action? = additionalActions.getAction(event)

    /** Takes the page index the native annotation holds, if it has one. */
    fun syncPropertiesFromNativeAnnotation() {
        nativeAnnotation?.pageIndex?.let { annotation.pageIndex = it }
    }

    /** Whether the annotation starts an Instant comment thread. */
    var isInstantCommentRoot = false
        private set

    fun markAsInstantCommentRoot() {
        isInstantCommentRoot = true
    }

    class AnnotationPropertyMap {
        private val values = HashMap<Int, Any?>()
        fun set(key: Int, value: Any?) { synchronized(values) { values[key] = value } }
        fun get(key: Int): Any? = synchronized(values) { values[key] }
    }
}
