/*
 * Builds line annotation configurations from a Context and a caller-chosen tool, so one builder
 * serves any tool passed in. It lists seven properties for the base builder, including line ends
 * and their fill color.
 */
package com.pspdfkit.internal.annotations.configuration

import android.content.Context
import com.pspdfkit.annotations.configuration.AnnotationProperty
import com.pspdfkit.annotations.configuration.LineAnnotationConfiguration
import com.pspdfkit.ui.special_mode.controller.AnnotationTool

internal class LineAnnotationConfigurationBuilder(context: Context, annotationTool: AnnotationTool) :
    AnnotationConfigurationBuilderWithContext<LineAnnotationConfiguration.Builder>(
        context,
        annotationTool,
        AnnotationProperty.COLOR,
        AnnotationProperty.THICKNESS,
        AnnotationProperty.BORDER_STYLE,
        AnnotationProperty.LINE_ENDS,
        AnnotationProperty.LINE_ENDS_FILL_COLOR,
        AnnotationProperty.ANNOTATION_NOTE,
        AnnotationProperty.ANNOTATION_ALPHA
    ),
    LineAnnotationConfiguration.Builder {

    override fun build(): LineAnnotationConfiguration {
        // Applied first so its map edits become part of the built configuration.
        prepareForBuild()
        return LineAnnotationConfigurationImpl(properties)
    }
}
