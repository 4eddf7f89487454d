package com.pspdfkit.internal.views.page

import com.pspdfkit.annotations.Annotation
import com.pspdfkit.annotations.AnnotationType
import java.util.Comparator

/**
 * Helper comparator to sort annotations from the most to the least important one which is defined as:
 * * Non-Widget annotation are more important than Widget Annotation.
 * * Two same-type annotations are equal.
 */
class AnnotationPriorityComparator : Comparator<Annotation> {

    fun isWidget(annotation: Annotation): Boolean = AnnotationType.WIDGET == annotation.type

    /**
     * Widgets sort after all other annotations. Any two non-widgets, or any two widgets, return 0,
     * so a stable sort keeps their original order.
     */
    override fun compare(firstAnnotation: Annotation, secondAnnotation: Annotation): Int {
        return when {
            isWidget(firstAnnotation) && !isWidget(secondAnnotation) -> 1
            !isWidget(firstAnnotation) && isWidget(secondAnnotation) -> -1
            else -> 0
        }
    }
}
