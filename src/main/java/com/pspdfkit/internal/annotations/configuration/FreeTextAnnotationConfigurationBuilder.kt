/*
 * Builds free-text annotation configurations from a Context for the FREETEXT tool, passing nine
 * properties, from color and text size to line ends and font, to the base builder. On build it
 * prepares the shared property map and then wraps it.
 */
package com.pspdfkit.internal.annotations.configuration

import android.content.Context
import com.pspdfkit.annotations.configuration.AnnotationProperty
import com.pspdfkit.annotations.configuration.FreeTextAnnotationConfiguration
import com.pspdfkit.ui.special_mode.controller.AnnotationTool

internal class FreeTextAnnotationConfigurationBuilder(context: Context) :
    AnnotationConfigurationBuilderWithContext<FreeTextAnnotationConfiguration.Builder>(
        context,
        AnnotationTool.FREETEXT,
        AnnotationProperty.COLOR,
        AnnotationProperty.FILL_COLOR,
        AnnotationProperty.TEXT_SIZE,
        AnnotationProperty.ANNOTATION_ALPHA,
        AnnotationProperty.THICKNESS,
        AnnotationProperty.BORDER_STYLE,
        AnnotationProperty.LINE_ENDS,
        AnnotationProperty.ANNOTATION_NOTE,
        AnnotationProperty.FONT
    ),
    FreeTextAnnotationConfiguration.Builder {

    override fun build(): FreeTextAnnotationConfiguration {
        // Must run before the map is wrapped so its changes are visible to the configuration.
        prepareForBuild()
        return FreeTextAnnotationConfigurationImpl(properties)
    }
}
