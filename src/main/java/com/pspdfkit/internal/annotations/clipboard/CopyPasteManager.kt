/*
 * Declares clipboard operations for annotations: copying or cutting one or several annotations,
 * pasting onto a page index with an optional page position, and checking whether a paste is
 * possible. Each operation has a blocking form and an RxJava form that returns a Completable or a
 * Single.
 */
package com.pspdfkit.internal.annotations.clipboard

import android.graphics.PointF
import com.pspdfkit.annotations.Annotation
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single

internal interface CopyPasteManager {

    fun copyAnnotation(annotation: Annotation): Boolean

    fun copyAnnotations(annotations: List<Annotation>): Boolean

    fun copyAnnotationAsync(annotation: Annotation): Completable

    fun copyAnnotationsAsync(annotations: List<Annotation>): Completable

    fun cutAnnotation(annotation: Annotation): Boolean

    fun cutAnnotations(annotations: List<Annotation>): Boolean

    fun cutAnnotationAsync(annotation: Annotation): Completable

    fun cutAnnotationsAsync(annotations: List<Annotation>): Completable

    /**
     * The blocking paste returns a nullable list, while the async forms below emit a non-null list
     * through a Single.
     */
    fun pasteAnnotations(pageIndex: Int): List<Annotation>?

    fun pasteAnnotations(pageIndex: Int, pagePosition: PointF): List<Annotation>?

    fun pasteAnnotationsAsync(pageIndex: Int): Single<List<Annotation>>

    fun pasteAnnotationsAsync(pageIndex: Int, pagePosition: PointF): Single<List<Annotation>>

    fun canPasteAnnotations(): Boolean
}
