/*
 * Builds ink annotation configurations from a Context for the INK tool, listing color, fill color,
 * thickness, note and alpha as properties. On build it wraps the prepared property map.
 */
package com.pspdfkit.internal.annotations.configuration

import android.content.Context
import com.pspdfkit.annotations.configuration.AnnotationProperty
import com.pspdfkit.annotations.configuration.InkAnnotationConfiguration
import com.pspdfkit.ui.special_mode.controller.AnnotationTool

internal class InkAnnotationConfigurationBuilder(context: Context) :
    AnnotationConfigurationBuilderWithContext<InkAnnotationConfiguration.Builder>(
        context,
        AnnotationTool.INK,
        AnnotationProperty.COLOR,
        AnnotationProperty.FILL_COLOR,
        AnnotationProperty.THICKNESS,
        AnnotationProperty.ANNOTATION_NOTE,
        AnnotationProperty.ANNOTATION_ALPHA
    ),
    InkAnnotationConfiguration.Builder {

    override fun build(): InkAnnotationConfiguration {
        // Runs before wrapping so its edits to the map reach the configuration.
        prepareForBuild()
        return InkAnnotationConfigurationImpl(properties)
    }
}
