/*
 * Builds perimeter measurement configurations on the LINE tool with the same eight properties as
 * distance measurement, listed in a different order. On build it adds a maximum-thickness default,
 * then prepares and wraps the shared map.
 */
package com.pspdfkit.internal.annotations.configuration

import android.content.Context
import com.pspdfkit.annotations.configuration.AnnotationProperty
import com.pspdfkit.annotations.configuration.MeasurementPerimeterAnnotationConfiguration
import com.pspdfkit.ui.special_mode.controller.AnnotationTool

internal class MeasurementPerimeterAnnotationConfigurationBuilder(context: Context) :
    AnnotationConfigurationBuilderWithContext<MeasurementPerimeterAnnotationConfiguration.Builder>(
        context,
        AnnotationTool.LINE,
        AnnotationProperty.COLOR,
        AnnotationProperty.THICKNESS,
        AnnotationProperty.ANNOTATION_ALPHA,
        AnnotationProperty.SCALE,
        AnnotationProperty.MEASUREMENT_PRECISION,
        AnnotationProperty.BORDER_STYLE,
        AnnotationProperty.LINE_ENDS,
        AnnotationProperty.LINE_ENDS_FILL_COLOR
    ),
    MeasurementPerimeterAnnotationConfiguration.Builder {

    override fun build(): MeasurementPerimeterAnnotationConfiguration {
        // Set before prepareForBuild so that step sees it; for example, an unset maximum becomes
        // 20f and an explicit 30f is left alone.
        if (properties.get(AnnotationConfigurationKey.MAX_THICKNESS) as Float? == null) {
            properties.put(AnnotationConfigurationKey.MAX_THICKNESS, 20f)
        }
        prepareForBuild()
        return MeasurementPerimeterAnnotationConfigurationImpl(properties)
    }
}
