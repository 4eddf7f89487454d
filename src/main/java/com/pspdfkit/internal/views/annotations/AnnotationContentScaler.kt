package com.pspdfkit.internal.views.annotations

import android.view.MotionEvent
import com.pspdfkit.annotations.Annotation
import com.pspdfkit.configuration.PdfConfiguration
import com.pspdfkit.internal.model.PdfRect

/**
 * isContentScalingAvailable is asked first, and scale runs only once it has returned true. The
 * event may be null, so the decision must not depend on having a touch. Both boxes passed to scale
 * are in page coordinates.
 */
internal interface AnnotationContentScaler {

    /**
     * Some annotations support the scaling of their content when their bounding box is changed.
     * For annotations that support this feature, this method is called.
     *
     * @param annotation The annotation for which the scaling is requested.
     * @param mode The edit mode of the current scaling operation.
     * @param configuration The [PdfConfiguration] of the annotation.
     * @param event The original [MotionEvent] that triggered the scaling.
     *
     * @return Returns `true` when the content of the annotation should be scaled, `false` if not.
     */
    fun isContentScalingAvailable(
        annotation: Annotation,
        mode: EditMode,
        configuration: PdfConfiguration,
        event: MotionEvent?,
    ): Boolean

    /**
     * After the content scaling has been approved, it's time to scale the content of the annotation.
     *
     * @param annotation The annotation for which we have the request to scale its content.
     * @param oldBoundingBox The bounding box of the annotation before the scaling. The bounding box is in page coordinates.
     * @param newBoundingBox The new bounding box of the annotation after the scaling. The bounding box is in page coordinates.
     */
    fun scale(
        annotation: Annotation,
        oldBoundingBox: PdfRect,
        newBoundingBox: PdfRect,
    )
}
