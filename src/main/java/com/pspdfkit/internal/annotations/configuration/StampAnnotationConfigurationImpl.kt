/*
 * Exposes stamp settings by handing the builder's property map to the shared accessor base class.
 */
package com.pspdfkit.internal.annotations.configuration

import com.pspdfkit.annotations.configuration.StampAnnotationConfiguration

internal class StampAnnotationConfigurationImpl(properties: AnnotationConfigurationMap) :
    AnnotationConfigurationAccessors(properties),
    StampAnnotationConfiguration
