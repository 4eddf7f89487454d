/*
 * Provides a stateless RxJava Function that hands back its list of annotations unchanged, typed as
 * an iterable.
 */
package com.pspdfkit.internal.views.page.handler

import com.pspdfkit.annotations.Annotation
import io.reactivex.rxjava3.functions.Function

internal object ExtractAnnotationsMapper : Function<MutableList<Annotation>, MutableIterable<Annotation>> {
    override fun apply(annotations: MutableList<Annotation>): MutableIterable<Annotation> {
        // The same list instance is returned, not a copy.
        return annotations
    }
}
