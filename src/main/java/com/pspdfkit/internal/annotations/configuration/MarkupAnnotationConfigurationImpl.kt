/*
 * Markup annotation configuration reading values through the accessor base from the builder's
 * property map.
 */
package com.pspdfkit.internal.annotations.configuration

import com.pspdfkit.annotations.configuration.MarkupAnnotationConfiguration

internal class MarkupAnnotationConfigurationImpl(
    properties: AnnotationConfigurationMap
) : AnnotationConfigurationAccessors(properties),
    MarkupAnnotationConfiguration
