/*
 * Builds area measurement configurations on the LINE tool, listing scale and measurement precision
 * alongside color, thickness, alpha, border style and fill color. On build it sets a
 * maximum-thickness default, then prepares and wraps the map.
 */
package com.pspdfkit.internal.annotations.configuration

import android.content.Context
import com.pspdfkit.annotations.configuration.AnnotationProperty
import com.pspdfkit.annotations.configuration.MeasurementAreaAnnotationConfiguration
import com.pspdfkit.ui.special_mode.controller.AnnotationTool

internal class MeasurementAreaAnnotationConfigurationBuilder(context: Context) :
    AnnotationConfigurationBuilderWithContext<MeasurementAreaAnnotationConfiguration.Builder>(
        context,
        AnnotationTool.LINE,
        AnnotationProperty.COLOR,
        AnnotationProperty.THICKNESS,
        AnnotationProperty.ANNOTATION_ALPHA,
        AnnotationProperty.SCALE,
        AnnotationProperty.MEASUREMENT_PRECISION,
        AnnotationProperty.BORDER_STYLE,
        AnnotationProperty.FILL_COLOR
    ),
    MeasurementAreaAnnotationConfiguration.Builder {

    override fun build(): MeasurementAreaAnnotationConfiguration {
        // MAX_THICKNESS is filled before prepareForBuild so that step already sees it: an unset
        // value gives 20f, while a caller value such as 40f is kept.
        if (properties.get(AnnotationConfigurationKey.MAX_THICKNESS) as Float? == null) {
            properties.put(AnnotationConfigurationKey.MAX_THICKNESS, 20f)
        }
        prepareForBuild()
        return MeasurementAreaAnnotationConfigurationImpl(properties)
    }
}
