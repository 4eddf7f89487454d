/*
 * Shows a page's annotation selection frame and, while a multi-selection listener is set, turns a
 * drag on the page into a selection rectangle in PDF coordinates. A touch down opens a zero-size
 * rectangle at the touch point, each move drags its right and bottom edges to the finger, and up
 * or cancel ends the gesture and drops the rectangle. Setting the listener switches on rectangle
 * selection mode, which in turn disables resizing and dragging of the selection. Most other
 * presenter calls do nothing or return fixed values.
 */
package com.pspdfkit.internal.views.annotations

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.PointF
import android.graphics.RectF
import android.view.MotionEvent
import android.view.ViewGroup
import com.pspdfkit.internal.configuration.theming.AnnotationThemeConfiguration
import com.pspdfkit.internal.utilities.TransformationUtils
import com.pspdfkit.internal.utilities.ViewUtils
import com.pspdfkit.internal.views.page.PageLayout

/**
 * The selection frame of a page's annotations; its scale handles sit on the corners and edge centres. While a
 * multi-selection listener is set, a drag on the page draws the selection rectangle (PDF coordinates).
 */
@SuppressLint("ViewConstructor")
internal class AnnotationSelectionLayout(private val pageLayout: PageLayout) : ViewGroup(pageLayout.context), AnnotationSelectionPresenter {
    /**
     * ROTATION is never shown by this layout; the other handles are shown only while
     * canResizeSelection() holds.
     */
    enum class ScaleHandle { TOP_LEFT, TOP_CENTER, TOP_RIGHT, CENTER_LEFT, CENTER_RIGHT, BOTTOM_LEFT, BOTTOM_CENTER, BOTTOM_RIGHT, ROTATION }

    /**
     * Non-null means rectangle selection mode; touches are consumed only then.
     */
    private var multiSelectionListener: AnnotationSelectionPresenter.MultiSelectionRectangleChangedListener? = null
    /**
     * Left and top stay at the down point while right and bottom follow the finger, so the
     * rectangle may be unsorted: dragging from (100,100) to (40,60) gives left 100 and right 40,
     * and readers such as PageEditor sort a copy.
     */
    private var draggedRectangle: RectF? = null
    private var resizeEnabled = true
    override var isWritingModeActive = false
        private set
    override var showBoundingBox = true
    override var pageRotation = 0
    override val isAnnotationCallout = false
    override val isRotationHandleVisible = false
    override val isEditingEnabled = false
    /**
     * Evaluated on each read, so it follows the listener at once.
     */
    override val isInRectangleSelectionMode get() = multiSelectionListener != null

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) = Unit

    override fun setIsWritingModeActive(writingModeActive: Boolean) {
        isWritingModeActive = writingModeActive
    }

    override fun refresh() = invalidate()

    override fun getDraggedRectangleForMultiSelection(): RectF? = draggedRectangle

    override fun applyUnsavedChanges() = Unit

    override fun applyBoundingBoxChanges(view: AnnotationView<*>, scaler: AnnotationContentScaler?) = false

    override fun hideTouchedHandle(hide: Boolean) = Unit

    override fun refreshSelectionResizable() = Unit

    override fun canUseEditHandles() = false

    /**
     * Both conditions must hold: with resizeEnabled true but a listener set, the result is false.
     */
    override fun canResizeSelection() = resizeEnabled && !isInRectangleSelectionMode

    override fun setResizeEnabled(resizeEnabled: Boolean) {
        this.resizeEnabled = resizeEnabled
    }

    /**
     * The selection cannot be moved while a selection rectangle is being drawn.
     */
    override fun canDragSelection() = !isInRectangleSelectionMode

    override fun refreshResizeGuidesFlags() = Unit

    override fun showScaleHandle(scaleHandle: ScaleHandle) = canResizeSelection() && scaleHandle != ScaleHandle.ROTATION

    override fun setTouchedHandle(editModeHandle: EditModeHandle) = Unit

    override fun showEditHandle(editHandle: Int) = canUseEditHandles()

    override fun getMaintainAspectRatio() = false

    override fun updateSelectionBoundingBox() = invalidate()

    override fun setMultiSelectionRectangleChangedListener(listener: AnnotationSelectionPresenter.MultiSelectionRectangleChangedListener?) {
        multiSelectionListener = listener
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val listener = multiSelectionListener ?: return false
        // The matrix is a plain scale by the page zoom, so at zoom 2 it maps PDF (100,50) to view
        // (200,100).
        val matrix = pageLayout.getPdfToViewTransformation(Matrix())
        val point = TransformationUtils.getUnscaledViewPointAsPdfPoint(PointF(event.x, event.y), matrix, 1f)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // A zero-size rectangle at the touch point, which later moves widen.
                draggedRectangle = RectF(point.x, point.y, point.x, point.y)
                // The rectangle is themed blue with a stroke of 2 dp converted to pixels.
                listener.onMultiSelectionRectangleStarted(AnnotationThemeConfiguration(Color.BLUE, ViewUtils.dpToPx(context, 2f)))
            }
            // A move that arrives with no rectangle from a preceding down does nothing.
            MotionEvent.ACTION_MOVE -> draggedRectangle?.let {
                it.right = point.x
                it.bottom = point.y
                listener.onMultiSelectionRectangleChanged(it)
            }
            // Finished is reported even when no rectangle was started, and the rectangle is
            // cleared afterwards, so getDraggedRectangleForMultiSelection returns null once the
            // gesture ends.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                listener.onMultiSelectionRectangleFinished()
                draggedRectangle = null
            }
        }
        // Every action is consumed while a listener is set, so the whole gesture stays with this
        // view; without a listener the early return above lets the event pass on.
        return true
    }
}
