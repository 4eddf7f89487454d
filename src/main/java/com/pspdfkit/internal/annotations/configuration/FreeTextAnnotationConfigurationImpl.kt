/*
 * Free-text annotation configuration reading its values through the accessor base from the map its
 * builder supplies.
 */
package com.pspdfkit.internal.annotations.configuration

import com.pspdfkit.annotations.configuration.FreeTextAnnotationConfiguration

internal class FreeTextAnnotationConfigurationImpl(
    properties: AnnotationConfigurationMap
) : AnnotationConfigurationAccessors(properties),
    FreeTextAnnotationConfiguration
