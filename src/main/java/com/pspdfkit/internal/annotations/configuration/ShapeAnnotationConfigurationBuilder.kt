/*
 * Builds shape annotation configurations for whatever tool the caller supplies, so one builder
 * class covers any such tool with the same properties: colour, thickness, border style, fill, note
 * and alpha. build runs the base preparation and then wraps the property map in
 * ShapeAnnotationConfigurationImpl.
 */
package com.pspdfkit.internal.annotations.configuration

import android.content.Context
import com.pspdfkit.annotations.configuration.AnnotationProperty
import com.pspdfkit.annotations.configuration.ShapeAnnotationConfiguration
import com.pspdfkit.ui.special_mode.controller.AnnotationTool

internal class ShapeAnnotationConfigurationBuilder(context: Context, annotationTool: AnnotationTool) :
    AnnotationConfigurationBuilderWithContext<ShapeAnnotationConfiguration.Builder>(
        context,
        annotationTool,
        AnnotationProperty.COLOR,
        AnnotationProperty.THICKNESS,
        AnnotationProperty.BORDER_STYLE,
        AnnotationProperty.FILL_COLOR,
        AnnotationProperty.ANNOTATION_NOTE,
        AnnotationProperty.ANNOTATION_ALPHA,
    ),
    ShapeAnnotationConfiguration.Builder {
    override fun build(): ShapeAnnotationConfiguration {
        prepareForBuild()
        return ShapeAnnotationConfigurationImpl(properties)
    }
}
