/*
 * Supplies the fixed trace names for undo and redo, and builds a rendering trace name for each
 * annotation type.
 */
package com.pspdfkit.internal.performanceMonitoring

import com.pspdfkit.annotations.AnnotationType

internal object PerformanceMonitoringTraceNames {
    private const val ANNOTATION_RENDERING = "annotation_rendering"
    const val UNDO = "undo"
    const val REDO = "redo"

    @JvmStatic
    fun annotationRendering(type: AnnotationType): String {
        // A type whose name is X yields "annotation_rendering(X)".
        return "$ANNOTATION_RENDERING(${type.name})"
    }
}
