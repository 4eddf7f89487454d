package com.pspdfkit.internal.views.annotations

import com.pspdfkit.annotations.Annotation

/** A view that shows one annotation on a page. */
interface AnnotationView<T : Annotation> {
    var annotation: T?
}
