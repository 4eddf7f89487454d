package com.pspdfkit.internal.jetpack.compose

import com.pspdfkit.annotations.Annotation
import com.pspdfkit.ui.special_mode.manager.AnnotationManager

/**
 * A helper that allows to get notified when a annotation has been deselected.
 */
internal class AnnotationDeselectionListener(
    private val deSelectionCallback: (Annotation, Boolean) -> Unit
) : AnnotationManager.OnAnnotationDeselectedListener {

    override fun onAnnotationDeselected(
        annotation: Annotation,
        reselected: Boolean
    ) {
        // Forwards every deselection, passing the reselected flag unchanged.
        deSelectionCallback(
            annotation,
            reselected
        )
    }
}
