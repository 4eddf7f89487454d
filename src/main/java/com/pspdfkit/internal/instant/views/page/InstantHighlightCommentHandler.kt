/*
 * Text-markup handler for the Instant highlight-comment tool. It builds the markup from the
 * selected text rects, marks it as an Instant comment root and, once the annotation is added,
 * opens the annotation editor on it.
 */
package com.pspdfkit.internal.instant.views.page

import android.graphics.RectF
import com.pspdfkit.annotations.BaseRectsAnnotation
import com.pspdfkit.internal.specialMode.handler.SpecialModeHandler
import com.pspdfkit.internal.views.page.handler.TextMarkupHandler
import com.pspdfkit.ui.special_mode.controller.AnnotationTool
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant

internal class InstantHighlightCommentHandler(
    specialModeHandler: SpecialModeHandler,
    toolVariant: AnnotationToolVariant,
) : TextMarkupHandler(specialModeHandler, toolVariant) {

    /**
     * Always `false` for this tool.
     */
    override val isEditingEnabled = false

    override val annotationTool = AnnotationTool.INSTANT_HIGHLIGHT_COMMENT

    override fun createAnnotation(selectedTextRects: List<RectF>): BaseRectsAnnotation? {
        // The base may return null, and in that case nothing is marked.
        return super.createAnnotation(selectedTextRects)?.apply { internal.markAsInstantCommentRoot() }
    }

    override fun onAnnotationAdded(
        addedAnnotation: BaseRectsAnnotation,
        handler: SpecialModeHandler,
    ) {
        // The base handling runs before the editor opens for the new annotation.
        super.onAnnotationAdded(addedAnnotation, handler)
        handler.showAnnotationEditor(addedAnnotation)
    }
}
