/*
 * File annotation configuration whose values are read through the accessor base from the map its
 * builder supplies.
 */
package com.pspdfkit.internal.annotations.configuration

import com.pspdfkit.annotations.configuration.FileAnnotationConfiguration

internal class FileAnnotationConfigurationImpl(
    properties: AnnotationConfigurationMap
) : AnnotationConfigurationAccessors(properties),
    FileAnnotationConfiguration
