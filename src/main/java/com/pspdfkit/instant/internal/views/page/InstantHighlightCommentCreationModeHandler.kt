/*
 * Extends the highlight creation handler so that each highlight it creates is marked as the root
 * of an Instant comment, and the annotation editor opens once the new annotation is added. It
 * reports the Instant highlight-comment tool and returns false from mergeMarkupAnnotations.
 */
package com.pspdfkit.instant.internal.views.page

import android.graphics.RectF

import com.pspdfkit.annotations.BaseRectsAnnotation
import com.pspdfkit.internal.specialMode.handler.AnnotationCreationSpecialModeHandler
import com.pspdfkit.internal.views.page.handler.HighlightAnnotationModeHandler
import com.pspdfkit.ui.special_mode.controller.AnnotationTool
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant

class InstantHighlightCommentCreationModeHandler(handler: AnnotationCreationSpecialModeHandler, toolVariant: AnnotationToolVariant) : HighlightAnnotationModeHandler(handler, toolVariant) {
    override fun createAnnotation(
        selectedTextRects: List<RectF>
    ): BaseRectsAnnotation? {
        val baseRectsAnnotation = super.createAnnotation(selectedTextRects)
        // If the parent creates no annotation, nothing is marked and null is returned.
        baseRectsAnnotation?.getInternal()?.markAsInstantCommentRoot()
        return baseRectsAnnotation
    }

    override fun getAnnotationTool(): AnnotationTool {
        return AnnotationTool.INSTANT_HIGHLIGHT_COMMENT
    }

    override fun onNewAnnotationAdded(
        addedAnnotation: BaseRectsAnnotation,
        handler: AnnotationCreationSpecialModeHandler
    ) {
        // The parent's handling runs before the editor is shown, so the editor opens on an
        // annotation the parent has already processed.
        super.onNewAnnotationAdded(addedAnnotation, handler)
        // Show annotation editor for new annotation.
        handler.showAnnotationEditor(addedAnnotation)
    }

    override fun mergeMarkupAnnotations(): Boolean {
        return false
    }
}
