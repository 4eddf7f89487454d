/* Stand-in for the PDF SDK's public API (the SDK can't be had here): access to a document's annotations. */
package com.pspdfkit.annotations

import io.reactivex.rxjava3.core.Observable

interface AnnotationProvider {
    fun getAnnotations(pageIndex: Int): List<Annotation>

    /** The annotations of [pageIndex] in z-order (bottom first), read when subscribed. */
    fun getAnnotationsAsync(pageIndex: Int): Observable<MutableList<Annotation>> =
        Observable.fromCallable { getAnnotations(pageIndex).toMutableList() }
}
