package com.pspdfkit.internal.views.page.handler

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.GradientDrawable
import android.view.MotionEvent
import androidx.annotation.IntRange
import com.pspdfkit.annotations.Annotation
import com.pspdfkit.document.PdfDocument
import com.pspdfkit.internal.configuration.theming.AnnotationThemeConfiguration
import com.pspdfkit.internal.specialMode.handler.AnnotationCreationSpecialModeHandler
import com.pspdfkit.internal.utilities.ColorUtils
import com.pspdfkit.internal.utilities.sortPdfRect
import com.pspdfkit.internal.utilities.TransformationUtils
import com.pspdfkit.internal.utilities.ViewUtils
import com.pspdfkit.internal.views.annotations.AnnotationSelectionPresenter
import com.pspdfkit.internal.views.page.PageEditor
import com.pspdfkit.internal.views.page.PageLayout
import com.pspdfkit.internal.views.page.SpecialModeView
import com.pspdfkit.ui.special_mode.controller.AnnotationTool
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant
import kotlin.math.roundToInt

/**
 * Multiple annotation selection special mode handler.
 * Exposes the annotation multi-selection capability using a special mode interface.
 */
internal class AnnotationMultiSelectionModeHandler(private val handler: AnnotationCreationSpecialModeHandler) :
    AnnotationPageModeHandler, AnnotationSelectionPresenter.MultiSelectionRectangleChangedListener {

    /** This handler should work on Annotation Multi Selection Mode. */
    override val annotationTool: AnnotationTool
        get() = AnnotationTool.ANNOTATION_MULTI_SELECTION

    /** There is no Annotation Tool Variant used by the mode. */
    override val annotationToolVariant: AnnotationToolVariant
        get() = AnnotationToolVariant.defaultVariant()

    /** This is an annotation multi selection mode. */
    override val pageModeHandlerType: PageModeHandlerType
        get() = PageModeHandlerType.ANNOTATION_MULTI_SELECTION

    /** Helper page layout reference. */
    private var pageLayout: PageLayout? = null

    /** Helper reference to the current document. */
    private var document: PdfDocument? = null

    /** Page index of the page on which the current special mode view sits. */
    @IntRange(from = 0)
    private var pageIndex: Int = 0

    /** The 'SpecialModeView' with current mode. */
    private var specialModeView: SpecialModeView? = null

    /** The current zoom level of the page. */
    private var currentScale: Float = 0f

    /** Matrix helper that applies zoom and other transformations for drawing. */
    private val pdfToViewTransformation = Matrix()

    /** Annotations marked by the selection rect. */
    private val markedAnnotations = mutableListOf<Annotation>()

    /** The drawable that is used as a multi-selection rectangle overlay. */
    private val multiSelectionDrawable = GradientDrawable().apply {
        // These are defaults only. The stroke and fill are replaced from the theme when a
        // rectangle starts.
        shape = GradientDrawable.RECTANGLE
        setStroke(4, Color.TRANSPARENT)
        setColor(0x32000000)
    }

    /** Paint used to outline the marked annotations. */
    private val annotationSelectionRectanglePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = Color.BLACK
        // This 2dp default is replaced by the theme border width in updateDrawingResources.
        strokeWidth = ViewUtils.dpToPx(handler.context, 2f).toFloat()
    }

    /** The page editor of the current page layout. */
    private val pageEditor: PageEditor? get() = pageLayout?.pageEditor

    /** Helper rectangle to prevent allocating a new rectangle each time we want to move it to screen coordinates. */
    private val selectionDrawHelper = RectF()

    /** Reused rectangle holding the sorted selection rectangle. */
    private val selectionRect = RectF()

    /**
     * Selection rectangle background alpha based on the default selection border color
     * alpha.
     */
    private fun getSelectionRectangleBackgroundAlpha(configuration: AnnotationThemeConfiguration): Int = Color.alpha(configuration.selectionBorderColor) * 15 / 100

    /**
     * Copies into the shared selectionRect so the caller's rect stays unsorted. The result is
     * overwritten on the next call, so it must not be kept.
     */
    private fun makeProperSelectionRect(rect: RectF): RectF {
        selectionRect.set(rect)
        selectionRect.sortPdfRect()
        return selectionRect
    }

    /**
     * With no view, pageIndex falls back to 0 and document to null.
     */
    private fun setSpecialModeView(newSpecialModeView: SpecialModeView?) {
        specialModeView = newSpecialModeView
        pageLayout = newSpecialModeView?.parentView
        pageIndex = pageLayout?.state?.pageIndex ?: 0
        document = pageLayout?.state?.document
    }

    /**
     * pageEditor is read through pageLayout, so this must run before setSpecialModeView(null)
     * clears it.
     */
    private fun unregisterListeners() {
        pageEditor?.selectionPresenter?.setMultiSelectionRectangleChangedListener(null)
    }

    /** Initialize or apply new theme configuration to drawing resources. */
    private fun updateDrawingResources(configuration: AnnotationThemeConfiguration) {
        // Drawing uses the PDF-to-view matrix, so the border width is converted from view pixels
        // to PDF units. This keeps the configured on-screen width after scaling.
        val borderWidth = TransformationUtils.convertViewSizeToPdfSize(configuration.selectionBorderWidth, pdfToViewTransformation)
        multiSelectionDrawable.apply {
            setStroke(borderWidth.roundToInt(), configuration.selectionBorderColor)
            // Fill alpha is 15% of the border alpha, with integer division: 255 * 15 / 100 = 38.
            setColor(ColorUtils.getColorWithAlpha(configuration.selectionBorderColor, getSelectionRectangleBackgroundAlpha(configuration)))
        }
        annotationSelectionRectanglePaint.color = configuration.selectionBorderColor
        annotationSelectionRectanglePaint.strokeWidth = borderWidth
    }

    override fun onDraw(canvas: Canvas) {
        pageEditor?.selectionPresenter?.let {
            // Nothing is drawn unless a drag rectangle is in progress.
            if (it.getDraggedRectangleForMultiSelection() != null) {
                // Save current canvas state.
                canvas.save()
                // Drawing happens in PDF coordinates. The surrounding save/restore keeps this
                // matrix out of later drawing.
                canvas.matrix = pdfToViewTransformation
                // Draw drag rectangle.
                multiSelectionDrawable.draw(canvas)
                // selectionDrawHelper is reused for every annotation, so nothing is allocated
                // while drawing.
                markedAnnotations.forEach { annotation ->
                    annotation.getBoundingBox(selectionDrawHelper)
                        .inset(-3f, 3f)
                    canvas.drawRect(selectionDrawHelper, annotationSelectionRectanglePaint)
                }
                // Restore canvas state.
                canvas.restore()
            }
        }
    }

    override fun onEnterMode(specialModeView: SpecialModeView) {
        setSpecialModeView(specialModeView)
        // The matrix is filled before the listener is registered, so the first border-width
        // conversion uses the current transform.
        pageLayout?.getPdfToViewTransformation(pdfToViewTransformation)
        currentScale = pageLayout?.state?.zoom ?: 0f
        // Notify handler we are entering the Annotation Selection mode.
        handler.onEnterAnnotationCreationMode(this)
        pageEditor?.selectionPresenter?.setMultiSelectionRectangleChangedListener(this)
        // Brought to front so the overlay draws above the other page children.
        specialModeView.bringToFront()
    }

    override fun onExitMode(): Boolean {
        // Unregister first, because setSpecialModeView(null) makes pageEditor null.
        unregisterListeners()
        setSpecialModeView(null)
        handler.onExitAnnotationCreationMode(this)
        return false
    }

    /**
     * Unlike exit, recycling keeps the view references.
     */
    override fun onRecycleMode(): Boolean {
        unregisterListeners()
        handler.onRecycleAnnotationCreationMode(this)
        return false
    }

    override fun onPageViewUpdated(drawMatrix: Matrix) {
        val pageLayout = pageLayout ?: return
        currentScale = pageLayout.state.zoom
        // Copies only when the matrices differ.
        if (pdfToViewTransformation != drawMatrix) {
            pdfToViewTransformation.set(drawMatrix)
        }
    }

    override fun onMultiSelectionRectangleStarted(themeConfiguration: AnnotationThemeConfiguration) {
        updateDrawingResources(themeConfiguration)
    }

    override fun onMultiSelectionRectangleChanged(rect: RectF) {
        // The list is rebuilt on every change, so it only reflects the current rectangle.
        markedAnnotations.clear()
        // Set drawing bounds to the multi-selection drawable.
        // Transformed to PDF coordinates.
        multiSelectionDrawable.bounds = Rect(
            rect.left.toInt(),
            rect.top.toInt(),
            rect.right.toInt(),
            rect.bottom.toInt()
        ).also {
            // Sorting makes dragging work in any direction. Dragging from (100, 50) to (20, 10)
            // gives bounds (20, 10, 100, 50). Coordinates are truncated by toInt().
            it.sort()
        }
        // extract annotations touching the rectangle.
        pageEditor?.let {
            // The query receives a sorted copy of the rectangle.
            markedAnnotations.addAll(it.getTouchedAnnotationsForRectangle(makeProperSelectionRect(rect)))
        }
        // Redraw based on an updated rectangle.
        specialModeView?.invalidate()
    }

    /**
     * The selection is applied before the list is cleared. Without a page editor, the marked
     * annotations are dropped.
     */
    override fun onMultiSelectionRectangleFinished() {
        // Select the marked annotations.
        pageEditor?.setSelectedAnnotations(markedAnnotations)
        // Clear helper state objects.
        markedAnnotations.clear()
        // Invalidate special mode view.
        specialModeView?.invalidate()
    }

    /**
     * Touches are not consumed here. Rectangle changes arrive through the listener callbacks.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean = false

    override fun onChangeMode(): Boolean = false
}
