package com.pspdfkit.internal.utilities

import com.pspdfkit.annotations.Annotation
import com.pspdfkit.annotations.AnnotationType

/** Popups are drawn by their parent annotation; every other annotation is drawn on its page. */
internal fun PresentationUtils.isAnnotationRendered(annotation: Annotation): Boolean =
    annotation.type != AnnotationType.POPUP
