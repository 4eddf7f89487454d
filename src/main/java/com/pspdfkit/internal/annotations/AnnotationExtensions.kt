package com.pspdfkit.internal.annotations

import com.pspdfkit.internal.jni.NativeAnnotation

/**
 *  Checks if the current annotation is attached to a document, i.e. it has both an annotation id and a page index.
 *
 *  @return true if the annotation is attached, false otherwise.
 */
fun NativeAnnotation.isAttached() = annotationId != null && pageIndex != null
