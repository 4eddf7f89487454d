package com.pspdfkit.internal.views.annotations

import android.graphics.RectF
import com.pspdfkit.internal.configuration.theming.AnnotationThemeConfiguration

/**
 * Tracks the selection state of annotation views: writing mode, handles, resizing, dragging and
 * the multi-selection rectangle.
 */
internal interface AnnotationSelectionPresenter {
    /**
     * Set by the implementing class to indicate if the annotation is in writing mode.
     */
    val isWritingModeActive: Boolean

    /**
     * The setter that goes with the read-only isWritingModeActive; the implementing class owns the
     * value.
     */
    fun setIsWritingModeActive(writingModeActive: Boolean)

    /**
     * Whether the annotation is set to show its selection custom bounding box, this variable works as a double check.
     */
    var showBoundingBox: Boolean

    /**
     * Keep the page rotation in case the annotation view needs it.
     */
    var pageRotation: Int

    /**
     * Returns true if the annotation is in a callout.
     */
    val isAnnotationCallout: Boolean

    /**
     * To refresh the annotation view
     */
    fun refresh()

    /**
     * Get the selection custom bounding box.
     * @return The selection custom bounding box.
     */
    fun getDraggedRectangleForMultiSelection(): RectF?

    /**
     * Applies the final changes of the position and size of the annotation.
     */
    fun applyUnsavedChanges()

    /**
     * Applies the position and size of the annotation as soon as one of their change.
     * @param view The annotation view which the selection strategy is bounded to.
     */
    fun applyBoundingBoxChanges(view: AnnotationView<*>, scaler: AnnotationContentScaler?): Boolean

    /**
     * Used to know when a selected annotation is being rotated
     */
    val isRotationHandleVisible: Boolean

    /**
     * Hide the touched ScaleHandle or EditHandle
     */
    fun hideTouchedHandle(hide: Boolean)

    /**
     * Force resize the current selected annotation.
     */
    fun refreshSelectionResizable()

    /**
     * Indicates whether the annotation can use edit handles to resize or not.
     */
    fun canUseEditHandles(): Boolean

    /**
     * Indicates whether the annotation can be resized or not.
     */
    fun canResizeSelection(): Boolean

    /**
     * Enables or disables the resize edit of the selection.
     */
    fun setResizeEnabled(resizeEnabled: Boolean)

    /**
     * Indicates whether the annotation can be moved (dragged) or not.
     */
    fun canDragSelection(): Boolean

    /**
     * Returns `true` if the selection is in editing mode and the edit handles are visible.
     */
    val isEditingEnabled: Boolean

    /**
     * The user can drag to make the selection rectangle and indicate the area to reference.
     */
    val isInRectangleSelectionMode: Boolean

    /**
     * Refresh the resize guides flags based on the selected annotations ant the [isInRectangleSelectionMode].
     */
    fun refreshResizeGuidesFlags()

    /**
     * Reports whether the given scale handle should be shown. showEditHandle does the same for an
     * edit handle, given by its index.
     */
    fun showScaleHandle(scaleHandle: AnnotationSelectionLayout.ScaleHandle): Boolean
    /**
     * An EditModeHandle holds either a scale handle or an edit handle index, with -1 meaning no
     * edit handle.
     */
    fun setTouchedHandle(editModeHandle: EditModeHandle)
    fun showEditHandle(editHandle: Int): Boolean
    fun getMaintainAspectRatio(): Boolean

    /**
     * Update the selection bounding box.
     */
    fun updateSelectionBoundingBox()

    /**
     * Multi selection rectangle changed listener.
     */
    interface MultiSelectionRectangleChangedListener {
        // Started is called once, Changed may follow any number of times with the current
        // rectangle, and Finished ends the sequence.
        fun onMultiSelectionRectangleStarted(themeConfiguration: AnnotationThemeConfiguration)
        fun onMultiSelectionRectangleChanged(rect: RectF)
        fun onMultiSelectionRectangleFinished()
    }
    /**
     * Passing null removes the current listener.
     */
    fun setMultiSelectionRectangleChangedListener(listener: MultiSelectionRectangleChangedListener?)
}
