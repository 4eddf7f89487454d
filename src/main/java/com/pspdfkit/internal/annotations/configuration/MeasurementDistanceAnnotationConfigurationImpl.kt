/*
 * Distance measurement configuration whose values the accessor base reads from the property map
 * its builder supplies.
 */
package com.pspdfkit.internal.annotations.configuration

import com.pspdfkit.annotations.configuration.MeasurementDistanceAnnotationConfiguration

internal class MeasurementDistanceAnnotationConfigurationImpl(
    properties: AnnotationConfigurationMap
) : AnnotationConfigurationAccessors(properties),
    MeasurementDistanceAnnotationConfiguration
