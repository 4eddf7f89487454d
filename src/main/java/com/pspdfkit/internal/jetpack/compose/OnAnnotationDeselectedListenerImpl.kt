/*
 * Adapts a Kotlin lambda to the AnnotationManager deselection listener, passing each annotation
 * and its reselected flag straight through on every call.
 */
package com.pspdfkit.internal.jetpack.compose

import com.pspdfkit.annotations.Annotation
import com.pspdfkit.ui.special_mode.manager.AnnotationManager

/**
 * Forwards annotation deselection events to [deSelectionCallback].
 */
internal class OnAnnotationDeselectedListenerImpl(deSelectionCallback: (Annotation, Boolean) -> Unit) : AnnotationManager.OnAnnotationDeselectedListener {

    /**
     * Read-only and assigned once in init from the constructor argument.
     */
    val deSelectionCallback : (Annotation, Boolean) -> Unit

    init {
        this.deSelectionCallback = deSelectionCallback
    }

    override fun onAnnotationDeselected(annotation: Annotation, reselected: Boolean) {
        deSelectionCallback.invoke(annotation, reselected)
    }
}
