/*
 * Captures one edit gesture on selected annotations: which handle was touched, which sides of the
 * selection box are locked, and, for drag and scale gestures, each annotation's bounding box and
 * minimum resize size as they were when the mode was built. Callers get an instance from the
 * companion factories drag, editWithHandle or scaleWithHandle. The box copies are taken once, in
 * the constructor, so later changes to an annotation's box don't change what
 * getOriginalBoundingBox returns. snappedDeltaX and snappedDeltaY are the only mutable state and
 * are shared by every annotation moved in the gesture.
 */
package com.pspdfkit.internal.views.annotations

import android.graphics.RectF
import android.util.SparseArray
import com.pspdfkit.annotations.Annotation
import com.pspdfkit.utils.Size

internal class EditMode {

    val editModeHandle: EditModeHandle
    /**
     * The lock flags are chosen only in scaleWithHandle: sides next to the touched handle stay
     * unlocked and the rest are locked, so TOP_RIGHT leaves top and right free and locks left and
     * bottom; drag and edit-handle modes lock nothing.
     */
    val lockTop: Boolean
    val lockRight: Boolean
    val lockLeft: Boolean
    val lockBottom: Boolean
    val selectionBoundingBox: RectF
    /**
     * An edit handle index of -1 counts as no edit handle, so this is false unless a scale handle
     * or a real edit handle index is set.
     */
    val isScaleOrEditHandleSet: Boolean
        get() = editModeHandle.scaleHandle != null || editModeHandle.editHandle != -1

    /** In page coordinates. */
    val annotations: List<Annotation>

    /** In page coordinates. */
    private val originalBoundingBoxes: SparseArray<OriginalAnnotationBoundingBox> = SparseArray()

    /**
     * Relative x movement used to calculate a snapped "delta". When moving multiple annotations this only needs to be
     * calculated once and will then be used for all annotations.
     *
     * In page coordinates.
     */
    var snappedDeltaX = 0f
    /**
     * Vertical counterpart of snappedDeltaX, also in page coordinates and computed once per move
     * for all annotations.
     */
    var snappedDeltaY = 0f

    /**
     * Used by drag(), which passes an empty list, so initBoundingBoxes records nothing and the
     * lookups return null.
     */
    private constructor(
        lockTop: Boolean,
        lockRight: Boolean,
        lockLeft: Boolean,
        lockBottom: Boolean,
        selectionBoundingBox: RectF,
        annotations: List<Annotation>,
    ) {
        this.editModeHandle = EditModeHandle()
        this.lockTop = lockTop
        this.lockRight = lockRight
        this.lockLeft = lockLeft
        this.lockBottom = lockBottom
        this.selectionBoundingBox = selectionBoundingBox
        this.annotations = annotations
        initBoundingBoxes()
    }

    /**
     * Used by editWithHandle; it never calls initBoundingBoxes and has no annotations, so
     * getOriginalBoundingBox and getMinSize always return null for this mode.
     */
    constructor(editHandleIndex: Int, lockTop: Boolean, lockRight: Boolean, lockLeft: Boolean, lockBottom: Boolean, selectionBoundingBox: RectF) {
        this.editModeHandle = EditModeHandle(editHandle = editHandleIndex)
        this.lockTop = lockTop
        this.lockRight = lockRight
        this.lockLeft = lockLeft
        this.lockBottom = lockBottom
        this.selectionBoundingBox = selectionBoundingBox
        this.annotations = emptyList()
    }

    /**
     * Used by scaleWithHandle; records the original box and minimum size of every passed
     * annotation so resizing can be computed against the start of the gesture.
     */
    private constructor(touchedScaleHandle: AnnotationSelectionLayout.ScaleHandle, lockTop: Boolean, lockRight: Boolean, lockLeft: Boolean, lockBottom: Boolean, selectionBoundingBox: RectF, annotations: List<Annotation>) {
        this.editModeHandle = EditModeHandle(touchedScaleHandle)
        this.lockTop = lockTop
        this.lockRight = lockRight
        this.lockLeft = lockLeft
        this.lockBottom = lockBottom
        this.selectionBoundingBox = selectionBoundingBox
        this.annotations = annotations
        initBoundingBoxes()
    }

    private fun initBoundingBoxes() {
        for (annotation in annotations) {
            val bbox = annotation.boundingBox
            // Keyed by objectNumber, so two annotations with the same number keep only the later
            // entry. RectF(bbox) is evaluated before calculateMinSizeForAnnotationResize, which
            // sorts bbox in place, so the stored copy keeps the box exactly as it was read.
            originalBoundingBoxes.put(
                annotation.objectNumber,
                OriginalAnnotationBoundingBox(
                    RectF(bbox),
                    calculateMinSizeForAnnotationResize(annotation, bbox),
                ),
            )
        }
    }

    /**
     * Returns null for any annotation that was not in the list given at construction.
     */
    fun getOriginalBoundingBox(annotation: Annotation): RectF? {
        return originalBoundingBoxes[annotation.objectNumber]?.originalBoundingBox
    }

    /**
     * Same lookup as getOriginalBoundingBox, returning the clamped minimum size instead; null for
     * unknown annotations.
     */
    fun getMinSize(annotation: Annotation): Size? {
        return originalBoundingBoxes[annotation.objectNumber]?.minSizeForResizing
    }

    /**
     * Only the four lock flags and the handle are compared; the selection box, the annotations,
     * their stored boxes and the snapped deltas are ignored.
     */
    override fun equals(other: Any?): Boolean {
        val otherMode = other as? EditMode ?: return false
        return ((otherMode.lockBottom == lockBottom) && (otherMode.lockLeft == lockLeft) &&
            (otherMode.lockRight == lockRight) && (otherMode.lockTop == lockTop)) &&
            (otherMode.editModeHandle == editModeHandle)
    }

    companion object {
        @JvmStatic
        fun drag(): EditMode {
            return EditMode(
                lockTop = false,
                lockRight = false,
                lockLeft = false,
                lockBottom = false,
                selectionBoundingBox = RectF(),
                annotations = emptyList(),
            )
        }

        fun editWithHandle(@EditHandle editHandleIndex: Int): EditMode {
            return EditMode(
                editHandleIndex = editHandleIndex,
                lockTop = false,
                lockRight = false,
                lockLeft = false,
                lockBottom = false,
                selectionBoundingBox = RectF(),
            )
        }

        /**
         * Builds the scaling mode by deriving the lock flags from the touched handle; the given
         * selectionBoundingBox and annotations are stored as they are.
         */
        fun scaleWithHandle(
            touchedScaleHandle: AnnotationSelectionLayout.ScaleHandle,
            selectionBoundingBox: RectF,
            annotations: List<Annotation>,
        ): EditMode {
            val lockTop: Boolean
            val lockRight: Boolean
            val lockLeft: Boolean
            val lockBottom: Boolean

            when (touchedScaleHandle) {
                AnnotationSelectionLayout.ScaleHandle.TOP_RIGHT -> {
                    lockTop = false
                    lockRight = false
                    lockLeft = true
                    lockBottom = true
                }
                AnnotationSelectionLayout.ScaleHandle.TOP_LEFT -> {
                    lockTop = false
                    lockRight = true
                    lockLeft = false
                    lockBottom = true
                }
                AnnotationSelectionLayout.ScaleHandle.TOP_CENTER -> {
                    lockTop = false
                    lockRight = true
                    lockLeft = true
                    lockBottom = true
                }
                AnnotationSelectionLayout.ScaleHandle.CENTER_RIGHT -> {
                    lockTop = true
                    lockRight = false
                    lockLeft = true
                    lockBottom = true
                }
                AnnotationSelectionLayout.ScaleHandle.CENTER_LEFT -> {
                    lockTop = true
                    lockRight = true
                    lockLeft = false
                    lockBottom = true
                }
                AnnotationSelectionLayout.ScaleHandle.BOTTOM_RIGHT -> {
                    lockTop = true
                    lockRight = false
                    lockLeft = true
                    lockBottom = false
                }
                AnnotationSelectionLayout.ScaleHandle.BOTTOM_LEFT -> {
                    lockTop = true
                    lockRight = true
                    lockLeft = false
                    lockBottom = false
                }
                AnnotationSelectionLayout.ScaleHandle.BOTTOM_CENTER -> {
                    lockTop = true
                    lockRight = true
                    lockLeft = true
                    lockBottom = false
                }
                else -> {
                    // Any handle not listed above leaves all four sides unlocked, like a drag.
                    lockTop = false
                    lockRight = false
                    lockLeft = false
                    lockBottom = false
                }
            }
            return EditMode(touchedScaleHandle, lockTop, lockRight, lockLeft, lockBottom, selectionBoundingBox, annotations)
        }

        fun calculateMinSizeForAnnotationResize(annotation: Annotation, bbox: RectF): Size {
            bbox.sort() // Ensures width and height are always positive.
            // In some cases the min size of the annotation is bigger than its bounding box size, in this case, we keep the current size of the annotation.
            val annotationMinSize = annotation.minimumSize
            // Each dimension is the smaller of the annotation's minimum and the current box, e.g.
            // a minimum of 20x20 on a 10x30 box gives 10x20, so the minimum never exceeds the box.
            val width = if (annotationMinSize.width > bbox.width()) bbox.width() else annotationMinSize.width
            val height = if (annotationMinSize.height > bbox.height()) bbox.height() else annotationMinSize.height
            return Size(width, height)
        }
    }

    /**
     * Pairs the copied starting box with the minimum size allowed while resizing, both in page
     * coordinates.
     */
    internal class OriginalAnnotationBoundingBox(val originalBoundingBox: RectF, val minSizeForResizing: Size)
}
