/*
 * Area measurement configuration reading values through the accessor base from the map its builder
 * supplies.
 */
package com.pspdfkit.internal.annotations.configuration

import com.pspdfkit.annotations.configuration.MeasurementAreaAnnotationConfiguration

internal class MeasurementAreaAnnotationConfigurationImpl(
    properties: AnnotationConfigurationMap
) : AnnotationConfigurationAccessors(properties),
    MeasurementAreaAnnotationConfiguration
