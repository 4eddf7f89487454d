package com.pspdfkit.internal.views.annotations

import android.content.Context
import android.view.View
import androidx.annotation.UiThread
import com.pspdfkit.annotations.Annotation
import com.pspdfkit.configuration.PdfConfiguration
import com.pspdfkit.ui.PdfFragment
import com.pspdfkit.ui.rendering.AnnotationOverlayRenderStrategy

/** Creates and recycles the views that show annotations above a page; [annotationViews] are the views in use. */
internal open class AnnotationViewFactory(
    val context: Context,
    val fragment: PdfFragment,
    val configuration: PdfConfiguration,
) {
    protected val annotationViews = mutableListOf<AnnotationView<*>>()

    open fun createAnnotationView(
        annotation: Annotation,
        annotationRenderStrategy: AnnotationOverlayRenderStrategy.Strategy,
    ): AnnotationView<out Annotation> {
        val view = PlainAnnotationView(context).also { it.annotation = annotation }
        if (shouldAttach(view)) annotationViews.add(view)
        return view
    }

    @UiThread
    open fun recycleAnnotationView(annotationView: AnnotationView<*>) {
        annotationViews.remove(annotationView)
    }

    open fun isAnnotationViewSupported(annotationView: AnnotationView<*>): Boolean = annotationView.annotation != null

    protected fun shouldAttach(annotationView: AnnotationView<*>): Boolean = annotationView !in annotationViews

    /** An annotation drawn by the page render itself: the view only marks its place. */
    private class PlainAnnotationView(context: Context) : View(context), AnnotationView<Annotation> {
        override var annotation: Annotation? = null
    }
}
