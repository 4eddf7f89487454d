package com.pspdfkit.internal.views.page.handler

import com.pspdfkit.annotations.Annotation
import ya.o_2

internal object ExtractAnnotationsMapper : o_2<MutableList<Annotation>, MutableIterable<Annotation>> {
    override fun apply(annotations: MutableList<Annotation>): MutableIterable<Annotation> {
        // Returns the same list instance uncopied, so later list changes show through.
        return annotations
    }
}
