/*
 * Builds distance measurement configurations on the LINE tool, listing scale, precision, line ends
 * and their fill color together with color, thickness, border style and alpha. On build it
 * defaults the maximum thickness, then prepares and wraps the map.
 */
package com.pspdfkit.internal.annotations.configuration

import android.content.Context
import com.pspdfkit.annotations.configuration.AnnotationProperty
import com.pspdfkit.annotations.configuration.MeasurementDistanceAnnotationConfiguration
import com.pspdfkit.ui.special_mode.controller.AnnotationTool

internal class MeasurementDistanceAnnotationConfigurationBuilder(context: Context) :
    AnnotationConfigurationBuilderWithContext<MeasurementDistanceAnnotationConfiguration.Builder>(
        context,
        AnnotationTool.LINE,
        AnnotationProperty.COLOR,
        AnnotationProperty.THICKNESS,
        AnnotationProperty.BORDER_STYLE,
        AnnotationProperty.ANNOTATION_ALPHA,
        AnnotationProperty.SCALE,
        AnnotationProperty.MEASUREMENT_PRECISION,
        AnnotationProperty.LINE_ENDS,
        AnnotationProperty.LINE_ENDS_FILL_COLOR
    ),
    MeasurementDistanceAnnotationConfiguration.Builder {

    override fun build(): MeasurementDistanceAnnotationConfiguration {
        // Filled ahead of prepareForBuild so that step already sees a maximum: an absent value
        // gives 20f, while a caller's 8f stays 8f.
        if (properties.get(AnnotationConfigurationKey.MAX_THICKNESS) as Float? == null) {
            properties.put(AnnotationConfigurationKey.MAX_THICKNESS, 20f)
        }
        prepareForBuild()
        return MeasurementDistanceAnnotationConfigurationImpl(properties)
    }
}
