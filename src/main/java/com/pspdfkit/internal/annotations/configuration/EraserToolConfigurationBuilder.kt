/*
 * Produces the eraser tool configuration by filling unset thickness defaults in the builder's
 * property map and handing that map to the configuration object.
 */
package com.pspdfkit.internal.annotations.configuration

import com.pspdfkit.annotations.configuration.AnnotationProperty
import com.pspdfkit.annotations.configuration.EraserToolConfiguration

internal class EraserToolConfigurationBuilder :
    AnnotationConfigurationBuilder<EraserToolConfiguration.Builder>(
        AnnotationProperty.THICKNESS
    ),
    EraserToolConfiguration.Builder {

    /**
     * No prepareForBuild runs here; an unset default thickness becomes 13f and an unset minimum
     * becomes 1f, while a caller value such as 5f is kept.
     */
    override fun build(): EraserToolConfiguration {
        // Set default values.
        if (properties.get(AnnotationConfigurationKey.DEFAULT_THICKNESS) as Float? == null) {
            properties.put(AnnotationConfigurationKey.DEFAULT_THICKNESS, 13f)
        }
        if (properties.get(AnnotationConfigurationKey.MIN_THICKNESS) as Float? == null) {
            properties.put(AnnotationConfigurationKey.MIN_THICKNESS, 1f)
        }
        // Create and return the eraser configuration.
        return EraserConfigurationImpl(properties)
    }
}
