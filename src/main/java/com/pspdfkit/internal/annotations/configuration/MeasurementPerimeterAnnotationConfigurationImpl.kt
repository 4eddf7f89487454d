/*
 * Perimeter measurement configuration whose values the accessor base reads from the property map
 * its builder supplies.
 */
package com.pspdfkit.internal.annotations.configuration

import com.pspdfkit.annotations.configuration.MeasurementPerimeterAnnotationConfiguration

internal class MeasurementPerimeterAnnotationConfigurationImpl(
    properties: AnnotationConfigurationMap
) : AnnotationConfigurationAccessors(properties),
    MeasurementPerimeterAnnotationConfiguration
