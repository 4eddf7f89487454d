/*
 * Builds annotation views for an InstantPdfFragment: stamp annotations that carry a bitmap are
 * shown by pooled InstantAssetAnnotationView instances, and every other annotation is handed to
 * the parent factory. Creation, the render-strategy compatibility check and recycling all branch
 * on the same stamp-with-bitmap test, so a view made here is also judged and recycled here.
 * Recycled asset views return to this class's pool and leave the rendered view set.
 */
package com.pspdfkit.instant.internal.views.annotations

import android.annotation.SuppressLint
import android.content.Context
import androidx.annotation.UiThread
import com.pspdfkit.annotations.Annotation
import com.pspdfkit.annotations.AnnotationType
import com.pspdfkit.annotations.StampAnnotation
import com.pspdfkit.configuration.PdfConfiguration
import com.pspdfkit.instant.ui.InstantPdfFragment
import com.pspdfkit.internal.utilities.recycler.Recycler
import com.pspdfkit.internal.views.annotations.AnnotationView
import com.pspdfkit.internal.views.annotations.AnnotationViewsFactoryImpl
import com.pspdfkit.ui.rendering.AnnotationOverlayRenderStrategy

/**
 * An implementation of [AnnotationViewsFactoryImpl] allowing Instant-specific displays and behavior of annotations.
 */
internal class InstantAnnotationViewsFactoryImpl(
    context: Context,
    fragment: InstantPdfFragment,
    configuration: PdfConfiguration,
) : AnnotationViewsFactoryImpl(context, fragment, configuration) {

    /**
     * Pool of asset views filled by recycleAnnotationView and drawn from by createAnnotationView.
     */
    private val imageStampAnnotationViewRecycler = Recycler<InstantAssetAnnotationView>(3)

    @SuppressLint("VisibleForTests")
    override fun createAnnotationView(
        annotation: Annotation,
        annotationRenderStrategy: AnnotationOverlayRenderStrategy.Strategy,
    ): AnnotationView<*> {

        // Each asset view is built around the loaded document, so creation fails when none is
        // loaded.
        val document = pdfFragment.document ?: throw IllegalStateException("Annotation view can be created only while document is loaded!")

        // The cast runs only after the STAMP type check succeeds, because && stops at a false left
        // side.
        return if (annotation.type == AnnotationType.STAMP && (annotation as StampAnnotation).hasBitmap()) {
            val annotationView = imageStampAnnotationViewRecycler.get { InstantAssetAnnotationView(context, configuration, document) }
            annotationView.annotation = annotation

            // Only views this check accepts are tracked in renderedAnnotationViews, from which
            // recycleAnnotationView later removes them.
            if (isRenderedAnnotationView(annotationView)) {
                renderedAnnotationViews.add(annotationView)
            }

            annotationView
        } else {
            super.createAnnotationView(annotation, annotationRenderStrategy)
        }
    }

    override fun isAnnotationViewCompatibleWithAnnotationRenderStrategy(annotationView: AnnotationView<*>): Boolean {
        val annotation = annotationView.annotation ?: return false

        // A stamp carrying a bitmap counts as compatible only when shown by an InstantAssetAnnotationView.
        return if (annotation.type == AnnotationType.STAMP && (annotation as StampAnnotation).hasBitmap()) {
            annotationView is InstantAssetAnnotationView
        } else {
            super.isAnnotationViewCompatibleWithAnnotationRenderStrategy(annotationView)
        }
    }

    @UiThread
    override fun recycleAnnotationView(annotationView: AnnotationView<*>) {
        // Asset views go back to this class's pool rather than the parent's, and are dropped from
        // the rendered set so it holds no recycled views.
        if (annotationView is InstantAssetAnnotationView) {
            imageStampAnnotationViewRecycler.recycle(annotationView)
            renderedAnnotationViews.remove(annotationView)
        } else {
            super.recycleAnnotationView(annotationView)
        }
    }
}
