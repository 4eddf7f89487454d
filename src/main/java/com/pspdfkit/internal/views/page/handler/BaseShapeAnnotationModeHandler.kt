/*
 * Draws a line-type shape annotation by dragging across a page. A down creates a new shape and
 * records the start point, each move records the current end point, and an up adds an annotation
 * from the start to the lift point, unless the two are equal, then clears the gesture. Touch
 * points are mapped to PDF coordinates with pdfToView. They are clamped to the view first unless
 * the subclass allows dragging off the page. onDraw draws the preview line and any angular guide
 * in PDF space through the same matrix. onEnterMode must run before touches, as events are ignored
 * while no special mode view is set.
 */
package com.pspdfkit.internal.views.page.handler

import android.annotation.SuppressLint
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PointF
import android.view.MotionEvent
import com.pspdfkit.internal.annotations.shapes.annotations.LineAnnotationShape
import com.pspdfkit.internal.specialMode.handler.AnnotationCreationSpecialModeHandler
import com.pspdfkit.internal.utilities.TransformationUtils
import com.pspdfkit.internal.views.page.SpecialModeView
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.roundToInt
import kotlin.math.sin

/**
 * Draws a shape annotation by a drag on the page: the shape runs from where the touch went down to where it was
 * lifted, and is added to the page then. Points stay on the page unless the handler allows dragging past it.
 */
internal abstract class BaseShapeAnnotationModeHandler<T : LineAnnotationShape>(
    protected val handler: AnnotationCreationSpecialModeHandler,
    override val annotationToolVariant: AnnotationToolVariant,
) : AnnotationPageModeHandler {
    /**
     * Its guide is cleared on each move and on reset; drawExtendedGuideLines runs after the
     * clearing and may set a new one.
     */
    protected val angularGuides = AngularGuides()
    private var specialModeView: SpecialModeView? = null
    /**
     * Taken from the page on entering the mode, replaced by onPageViewUpdated, and used both to
     * map touches and to draw.
     */
    private val pdfToView = Matrix()
    /**
     * Shape, start and end are null outside a gesture.
     */
    private var shape: T? = null
    private var start: PointF? = null
    private var end: PointF? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }

    abstract fun createNewDrawnShape(): T

    open fun shouldSelectCreatedAnnotationImmediately() = false

    open fun allowOutOfPageBoundsDragOperation() = false

    open fun drawExtendedGuideLines(startPoint: PointF?, endPoint: PointF?) = Unit

    /**
     * The view is stored before the creation mode is told, since touches need it.
     */
    override fun onEnterMode(specialModeView: SpecialModeView) {
        this.specialModeView = specialModeView
        specialModeView.parentView.getPdfToViewTransformation(pdfToView)
        handler.onEnterAnnotationCreationMode(this)
    }

    /**
     * Clearing the view makes later touches return false.
     */
    override fun onExitMode(): Boolean {
        specialModeView = null
        handler.onExitAnnotationCreationMode(this)
        return false
    }

    override fun onRecycleMode(): Boolean {
        handler.onRecycleAnnotationCreationMode(this)
        return false
    }

    override fun onChangeMode() = false

    override fun onPageViewUpdated(drawMatrix: Matrix) = pdfToView.set(drawMatrix)

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val view = specialModeView ?: return false
        // With clamping, a view 500 px wide turns x = -20 into 0 and x = 530 into 500, so the
        // shape's ends stay on the page.
        val inPage = !allowOutOfPageBoundsDragOperation()
        val viewPoint = PointF(
            if (inPage) event.x.coerceIn(0f, view.width.toFloat()) else event.x,
            if (inPage) event.y.coerceIn(0f, view.height.toFloat()) else event.y,
        )
        val point = TransformationUtils.getUnscaledViewPointAsPdfPoint(viewPoint, pdfToView, 1f)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // Each gesture gets a new shape, so the previous one is never reused.
                shape = createNewDrawnShape()
                start = point
            }
            MotionEvent.ACTION_MOVE -> {
                end = point
                // The old guide is cleared first so that it does not stay when the line leaves a
                // snapping angle.
                angularGuides.guide = null
                drawExtendedGuideLines(start, end)
            }
            MotionEvent.ACTION_UP -> {
                val shape = shape
                val start = start
                // A tap with no movement adds nothing, because PointF equality compares both
                // coordinates; the end is the lift point, not the last move.
                if (shape != null && start != null && start != point) {
                    val annotation = shape.toAnnotation(view.parentView.state.pageIndex, start, point)
                    handler.fragment.addAnnotationToPage(annotation, shouldSelectCreatedAnnotationImmediately())
                }
                // The gesture is cleared whether or not an annotation was added.
                reset()
            }
            MotionEvent.ACTION_CANCEL -> reset()
        }
        // The preview is redrawn after every event, including the one that clears it.
        view.invalidate()
        return true
    }

    private fun reset() {
        shape = null
        start = null
        end = null
        angularGuides.guide = null
    }

    override fun onDraw(canvas: Canvas) {
        // Nothing is drawn until the first move has set the end point.
        val shape = shape?.shape ?: return
        val start = start ?: return
        val end = end ?: return
        canvas.save()
        // Drawing in PDF units, so the stroke width is scaled by the zoom as well.
        canvas.concat(pdfToView)
        paint.color = shape.color
        paint.strokeWidth = shape.thickness
        canvas.drawLine(start.x, start.y, end.x, end.y, paint)
        angularGuides.guide?.let { canvas.drawLine(it.first.x, it.first.y, it.second.x, it.second.y, paint) }
        canvas.restore()
    }

    /** A guide along the drawn line, across the page, while the line runs at a multiple of 45°. */
    class AngularGuides {
        var guide: Pair<PointF, PointF>? = null

        fun drawGuides(startPoint: PointF, endPoint: PointF) {
            // atan2 gives -180° to 180°; with the screen's y axis pointing down, positive angles
            // turn clockwise.
            val angle = Math.toDegrees(atan2((endPoint.y - startPoint.y).toDouble(), (endPoint.x - startPoint.x).toDouble()))
            // For 46.5°, 46.5 / 45 rounds to 1, so the line snaps to 45°.
            val snapped = (angle / 45).roundToInt() * 45.0
            // The line must be within 2° of the snapped angle: 46.5° (1.5° off) gets a guide, 48°
            // (3° off) clears it.
            guide = if (Math.abs(angle - snapped) > 2) null else {
                // 10,000 units each way from the start point, so the guide runs past the page on
                // both sides.
                val dx = cos(Math.toRadians(snapped)).toFloat() * 10_000
                val dy = sin(Math.toRadians(snapped)).toFloat() * 10_000
                Pair(PointF(startPoint.x - dx, startPoint.y - dy), PointF(startPoint.x + dx, startPoint.y + dy))
            }
        }
    }
}
