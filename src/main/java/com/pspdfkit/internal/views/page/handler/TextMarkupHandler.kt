/*
 * Turns a touch drag on one page into a text-markup annotation. onEnterMode stores the
 * special-mode view and reads the page view's PDF-to-view matrix, and onPageViewUpdated keeps that
 * matrix current. onTouchEvent maps each touch into page coordinates, grows the dragged rectangle
 * and keeps the page's text rects that it crosses. On ACTION_UP, createAnnotation builds the
 * markup from those rects and it is added in the fragment's lifecycle scope; the selection is then
 * cleared. onDraw paints the live selection through the same matrix, and after onExitMode touches
 * are ignored.
 */
package com.pspdfkit.internal.views.page.handler

import android.annotation.SuppressLint
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.RectF
import android.view.MotionEvent
import androidx.lifecycle.lifecycleScope
import com.pspdfkit.annotations.AnnotationType
import com.pspdfkit.annotations.BaseRectsAnnotation
import com.pspdfkit.internal.specialMode.handler.SpecialModeHandler
import com.pspdfkit.internal.utilities.ColorUtils
import com.pspdfkit.internal.utilities.TransformationUtils
import com.pspdfkit.internal.utilities.asInternalDocument
import com.pspdfkit.internal.views.page.SpecialModeView
import com.pspdfkit.ui.special_mode.controller.AnnotationTool
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch

/**
 * Marks up text on the page (highlight, strikeout, underline, squiggly): a drag selects the words it crosses, and
 * lifting the touch adds the markup over them.
 */
internal open class TextMarkupHandler(
    val handler: SpecialModeHandler,
    override val annotationToolVariant: AnnotationToolVariant,
    tool: AnnotationTool = AnnotationTool.HIGHLIGHT,
) : AnnotationPageModeHandler {
    /** Whether a new markup is selected for editing once added. */
    open val isEditingEnabled = true
    /**
     * Chosen at construction; createAnnotation maps it to the annotation type.
     */
    override val annotationTool = tool
    override val pageModeHandlerType get() = PageModeHandlerType.TEXT_MARKUP_ANNOTATIONS
    private var specialModeView: SpecialModeView? = null
    /**
     * Set in onEnterMode and replaced in onPageViewUpdated; used both to map touches into page
     * space and to draw the selection.
     */
    private val pdfToView = Matrix()
    /**
     * The drag in page coordinates: the ACTION_DOWN point is its left/top, and each later point
     * its right/bottom, so it may be inverted until sorted. It is null outside a drag, and moves
     * without a preceding ACTION_DOWN are ignored.
     */
    private var dragged: RectF? = null
    /**
     * Page text rects crossed by the drag; recomputed on each move and emptied when the touch
     * ends.
     */
    private var selectedTextRects: List<RectF> = emptyList()
    private val paint = Paint()

    /** The markup over [selectedTextRects], or null when no text is selected. */
    open fun createAnnotation(selectedTextRects: List<RectF>): BaseRectsAnnotation? {
        // Returns null until onEnterMode has supplied a view whose state holds a page index.
        val pageIndex = specialModeView?.parentView?.state?.pageIndex ?: return null
        if (selectedTextRects.isEmpty()) return null
        // Any tool other than these three, HIGHLIGHT included, gives a highlight.
        val type = when (annotationTool) {
            AnnotationTool.STRIKEOUT -> AnnotationType.STRIKEOUT
            AnnotationTool.UNDERLINE -> AnnotationType.UNDERLINE
            AnnotationTool.SQUIGGLY -> AnnotationType.SQUIGGLY
            else -> AnnotationType.HIGHLIGHT
        }
        // The new markup takes the colour and alpha currently held by the special-mode handler.
        return BaseRectsAnnotation(type, pageIndex, selectedTextRects).apply {
            color = handler.color
            alpha = handler.alpha
        }
    }

    /**
     * Uses the handler passed in, which may differ from the field of the same name.
     */
    open fun onAnnotationAdded(addedAnnotation: BaseRectsAnnotation, handler: SpecialModeHandler) {
        if (isEditingEnabled) handler.fragment.setSelectedAnnotation(addedAnnotation, true)
    }

    override fun onEnterMode(specialModeView: SpecialModeView) {
        this.specialModeView = specialModeView
        // Starts with the page view's current transform; onPageViewUpdated replaces it later.
        specialModeView.parentView.getPdfToViewTransformation(pdfToView)
    }

    override fun onExitMode(): Boolean {
        // Without a view, onTouchEvent returns false and createAnnotation returns null.
        specialModeView = null
        return false
    }

    override fun onRecycleMode() = false

    override fun onChangeMode() = false

    /**
     * Copies the draw matrix in, so later touches and drawing use the page's current transform.
     */
    override fun onPageViewUpdated(drawMatrix: Matrix) = pdfToView.set(drawMatrix)

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Events are consumed only when a view and a document are present; otherwise they fall
        // through.
        val view = specialModeView ?: return false
        val document = handler.fragment.document?.asInternalDocument() ?: return false
        // Maps the touch into page coordinates so it can be compared directly with the page's text
        // rects.
        val point = TransformationUtils.getUnscaledViewPointAsPdfPoint(PointF(event.x, event.y), pdfToView, 1f)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> dragged = RectF(point.x, point.y, point.x, point.y)
            // ACTION_UP also updates the rectangle, so a final point that never produced a move
            // still counts.
            MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP -> dragged?.let { rect ->
                rect.right = point.x
                rect.bottom = point.y
                // A sorted copy is used, so a drag toward the top-left works as well; the stored
                // corners stay as the touch left them.
                val area = RectF(rect).apply { sort() }
                // Each text rect is sorted in a copy too, as RectF.intersects needs left ≤ right
                // and top ≤ bottom; a page without text rects gives an empty selection.
                selectedTextRects = document.pageTextRects[view.parentView.state.pageIndex].orEmpty()
                    .filter { RectF.intersects(area, RectF(it).apply { sort() }) }
            }
        }
        if (event.actionMasked == MotionEvent.ACTION_UP) {
            // No annotation is added when the drag crossed no text.
            createAnnotation(selectedTextRects)?.let { annotation ->
                handler.fragment.lifecycleScope.launch(UpdateAnnotationDataExceptionHandler(CoroutineExceptionHandler)) {
                    addMarkupAnnotation(document, annotation, this@TextMarkupHandler)
                }
            }
        }
        // Clearing after ACTION_UP, not before it, lets createAnnotation above see the final
        // selection.
        if (event.actionMasked == MotionEvent.ACTION_UP || event.actionMasked == MotionEvent.ACTION_CANCEL) {
            dragged = null
            selectedTextRects = emptyList()
        }
        // Redraws so onDraw shows the selection, or its removal.
        view.invalidate()
        return true
    }

    override fun onDraw(canvas: Canvas) {
        canvas.save()
        canvas.concat(pdfToView)
        // A translucent version of the tool's colour, so the text stays readable under the
        // preview.
        paint.color = ColorUtils.getColorWithAlpha(handler.color, 80)
        // Each rect is drawn from a sorted copy, as a canvas rect with inverted corners would not
        // fill.
        selectedTextRects.forEach { canvas.drawRect(RectF(it).apply { sort() }, paint) }
        // Restores the canvas saved above, so the concatenated matrix does not affect later
        // drawing.
        canvas.restore()
    }
}
