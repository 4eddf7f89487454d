/*
 * Builds annotation views for an InstantPdfFragment. Stamp annotations that carry a bitmap get an
 * InstantStampAnnotationView taken from a pool, and every other annotation goes to the base
 * AnnotationViewFactory. Recycling puts a stamp view back in that pool and removes it from the
 * tracked `annotationViews`, so each pooled view is handed out and returned in pairs. The support
 * check accepts a stamp annotation's view only if it is an InstantStampAnnotationView.
 */
package com.pspdfkit.internal.instant.views.annotations

import android.content.Context
import androidx.annotation.UiThread
import com.pspdfkit.annotations.Annotation
import com.pspdfkit.annotations.AnnotationType
import com.pspdfkit.annotations.StampAnnotation
import com.pspdfkit.configuration.PdfConfiguration
import com.pspdfkit.document.PdfDocument
import com.pspdfkit.instant.ui.InstantPdfFragment
import com.pspdfkit.internal.utilities.recycler.RecyclerPool
import com.pspdfkit.internal.views.annotations.AnnotationView
import com.pspdfkit.internal.views.annotations.AnnotationViewFactory
import com.pspdfkit.ui.rendering.AnnotationOverlayRenderStrategy

internal class InstantAnnotationViewFactory(
    context: Context,
    fragment: InstantPdfFragment,
    configuration: PdfConfiguration,
) : AnnotationViewFactory(context, fragment, configuration) {

    /**
     * One pool is shared by every create and recycle call on this factory, so stamp views are
     * reused across annotations.
     */
    private val stampViewPool = RecyclerPool<InstantStampAnnotationView>(3)

    override fun createAnnotationView(
        annotation: Annotation,
        annotationRenderStrategy: AnnotationOverlayRenderStrategy.Strategy,
    ): AnnotationView<out Annotation> {
        // `error` throws IllegalStateException when the fragment has no document loaded.
        val document = fragment.document
            ?: error("Annotation view can be created only while document is loaded!")
        // The cast runs only after the type check passes, because `&&` short-circuits. A stamp
        // without a bitmap falls through to the base factory.
        if (annotation.type == AnnotationType.STAMP && (annotation as StampAnnotation).hasBitmap()) {
            // The annotation is assigned after the view is taken, so a reused view shows the new
            // annotation and not the one it held before.
            val stampView = stampViewPool[{ createStampView(this, document) }]
                .also { it.annotation = annotation }
            // Only views that `shouldAttach` accepts are added to `annotationViews`. The view is
            // returned either way.
            if (shouldAttach(stampView)) {
                annotationViews.add(stampView)
            }
            return stampView
        }
        return super.createAnnotationView(annotation, annotationRenderStrategy)
    }

    @UiThread
    override fun recycleAnnotationView(annotationView: AnnotationView<*>) {
        if (annotationView is InstantStampAnnotationView) {
            stampViewPool.recycle(annotationView)
            // Dropping the view from `annotationViews` keeps the list from holding a view that the
            // pool may hand out again.
            annotationViews.remove(annotationView)
        } else {
            super.recycleAnnotationView(annotationView)
        }
    }

    override fun isAnnotationViewSupported(annotationView: AnnotationView<*>): Boolean {
        val annotation = annotationView.annotation ?: return false
        // Every stamp, with or without a bitmap, is supported only by the Instant stamp view.
        return if (annotation.type == AnnotationType.STAMP) {
            annotationView is InstantStampAnnotationView
        } else {
            super.isAnnotationViewSupported(annotationView)
        }
    }

    companion object {
        private fun createStampView(factory: InstantAnnotationViewFactory, document: PdfDocument) =
            InstantStampAnnotationView(factory.context, factory.configuration, document)
    }
}
