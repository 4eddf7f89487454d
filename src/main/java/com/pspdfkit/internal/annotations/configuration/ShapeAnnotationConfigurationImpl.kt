/*
 * Exposes shape settings by handing the builder's property map to the shared accessor base class.
 */
package com.pspdfkit.internal.annotations.configuration

import com.pspdfkit.annotations.configuration.ShapeAnnotationConfiguration

internal class ShapeAnnotationConfigurationImpl(properties: AnnotationConfigurationMap) :
    AnnotationConfigurationAccessors(properties),
    ShapeAnnotationConfiguration
