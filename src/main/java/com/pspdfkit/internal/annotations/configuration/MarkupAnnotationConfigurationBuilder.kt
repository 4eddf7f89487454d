/*
 * Builds markup annotation configurations for whichever tool the caller passes, listing only
 * color, note and alpha. On build it wraps the prepared map.
 */
package com.pspdfkit.internal.annotations.configuration

import android.content.Context
import com.pspdfkit.annotations.configuration.AnnotationProperty
import com.pspdfkit.annotations.configuration.MarkupAnnotationConfiguration
import com.pspdfkit.ui.special_mode.controller.AnnotationTool

internal class MarkupAnnotationConfigurationBuilder(
    context: Context,
    annotationTool: AnnotationTool
) : AnnotationConfigurationBuilderWithContext<MarkupAnnotationConfiguration.Builder>(
    context,
    annotationTool,
    AnnotationProperty.COLOR,
    AnnotationProperty.ANNOTATION_NOTE,
    AnnotationProperty.ANNOTATION_ALPHA
),
    MarkupAnnotationConfiguration.Builder {

    override fun build(): MarkupAnnotationConfiguration {
        // Runs first so the map it edits is the one the configuration reads.
        prepareForBuild()
        return MarkupAnnotationConfigurationImpl(properties)
    }
}
