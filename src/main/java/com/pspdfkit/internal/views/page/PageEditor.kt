package com.pspdfkit.internal.views.page

import android.graphics.RectF
import com.pspdfkit.annotations.Annotation
import com.pspdfkit.internal.views.annotations.AnnotationSelectionPresenter

/** Edits the annotations of one page: finds them by area and selects them in the document fragment. */
internal class PageEditor(private val pageLayout: PageLayout, val selectionPresenter: AnnotationSelectionPresenter) {
    /** The page's annotations whose bounding boxes meet [rect] (PDF coordinates). */
    fun getTouchedAnnotationsForRectangle(rect: RectF): List<Annotation> {
        val area = RectF(rect).apply { sort() }
        return pageLayout.state.document.annotationProvider.getAnnotations(pageLayout.state.pageIndex)
            .filter { RectF.intersects(area, it.boundingBox.apply { sort() }) }
    }

    fun setSelectedAnnotations(annotations: List<Annotation>) = pageLayout.fragment.setSelectedAnnotations(annotations)
}
