/* Stand-in for the PDF SDK's public API (the SDK can't be had here): what a compose document view lets the app do. */
package com.pspdfkit.jetpack.compose.interactors

import com.pspdfkit.annotations.Annotation
import com.pspdfkit.annotations.configuration.AnnotationConfigurationRegistry

interface DocumentConnection {
    fun addAnnotationToPage(annotation: Annotation, selectImmediately: Boolean)
    fun setPageIndex(pageIndex: Int)
    val annotationConfigurationRegistry: AnnotationConfigurationRegistry
}
