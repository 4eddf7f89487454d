/*
 * Serves as a placeholder connection before a UI exists: adding an annotation and setting the page
 * index do nothing. Reading annotationConfigurationRegistry throws IllegalStateException with the
 * message "UI is not initialized yet."
 */
package com.pspdfkit.internal.jetpack.compose

import com.pspdfkit.annotations.Annotation
import com.pspdfkit.annotations.configuration.AnnotationConfigurationRegistry
import com.pspdfkit.jetpack.compose.interactors.DocumentConnection

internal class DocumentConnectionImpl : DocumentConnection {
    override fun addAnnotationToPage(annotation: Annotation, selectImmediately: Boolean) {
    }

    override fun setPageIndex(pageIndex: Int) {}

    override val annotationConfigurationRegistry: AnnotationConfigurationRegistry
        get() = error("UI is not initialized yet.")
}
